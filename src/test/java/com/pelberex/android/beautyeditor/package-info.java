/**
 * Native Robolectric graphics, so bitmaps here hold real pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.pelberex.android.beautyeditor;

import org.robolectric.annotation.GraphicsMode;
