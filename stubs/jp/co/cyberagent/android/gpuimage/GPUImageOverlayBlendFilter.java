// Stand-in for GPUImage: applies the filter on the CPU with android.graphics.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class GPUImageOverlayBlendFilter extends GPUImageFilter {
    private Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    Bitmap apply(Bitmap photo) {
        Bitmap out = super.apply(photo);
        if (bitmap != null) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
            new Canvas(out).drawBitmap(bitmap, null, new Rect(0, 0, out.getWidth(), out.getHeight()), paint);
        }
        return out;
    }
}
