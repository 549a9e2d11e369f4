// Stand-in for GPUImage: applies the filter on the CPU with android.graphics.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter {
    // The plain filter leaves the picture as it is: a mutable ARGB_8888 copy.
    Bitmap apply(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
