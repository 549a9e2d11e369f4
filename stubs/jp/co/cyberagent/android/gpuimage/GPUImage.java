// Stand-in for GPUImage: applies the filter on the CPU with android.graphics.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void requestRender() {
        // Nothing to render on the CPU.
    }

    public void setImage(Bitmap bitmap) {
        // The CPU path takes the bitmap in getBitmapWithFilterApplied.
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return filter.apply(bitmap);
    }
}
