/*
 * Declares the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.pelberex.android;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.pelberex.android.permission.C2D_MESSAGE";
    }
}
