package com.pelberex.android.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;

import com.pelberex.android.R;
import com.pelberex.android.beautylib.AppUtils;
import com.pelberex.android.beautylib.ImageViewSpotSingleTap;
import com.pelberex.android.beautylib.ImageViewSpotSingleTap.TouchMode;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test reaches the blemish editor through the full user path on the seeded 120x90 photo. The
 * checks draw the view and count pixels that differ along single rows.
 */
public class BlemishActivityTest extends AppTest {
    private BlemishActivity activity;
    private ImageViewSpotSingleTap view;

    private void open() throws Exception {
        activity = editor(R.id.txtBlemish, BlemishActivity.class, photo("face.png"));
        view = activity.findViewById(R.id.faceDetection);
    }

    /**
     * Reads the bitmap now set on the view; this needs its drawable to be a FastBitmapDrawable.
     */
    private Bitmap shown() {
        return ((FastBitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * A down and up at the same point, which the view's gesture detector takes as a single tap.
     */
    private void tap(float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** How many pixels of row y differ between the two drawings. */
    private static int changed(Bitmap a, Bitmap b, int y) {
        // Compares exact ARGB values, so anti-aliased edge pixels count as changed.
        int count = 0;
        for (int x = 0; x < a.getWidth(); x++) {
            count += a.getPixel(x, y) == b.getPixel(x, y) ? 0 : 1;
        }
        return count;
    }

    @Test
    public void opensThePhotoFittedToTheView() throws Exception {
        open();
        Bitmap photo = BitmapFactory.decodeFile(activity.getIntent().getStringExtra("imagePath"));
        assertTrue(shown().sameAs(photo));
        // The view is laid out to the photo's width of 120.
        assertEquals(120, view.getWidth());
    }

    @Test
    public void unreadablePhotoClosesTheScreenWithAToast() throws Exception {
        activity = editor(R.id.txtBlemish, BlemishActivity.class, write("bad.png", null));
        // The expected text ends with a space and must match exactly.
        assertEquals("Image not supported ", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void autoDenoisesThePhoto() throws Exception {
        open();
        Bitmap before = shown();
        activity.findViewById(R.id.txtAuto).performClick();
        // Auto denoise sets a new bitmap later, so identity against the old one shows when it has
        // arrived.
        until(() -> shown() != before);
        // Row 45 is the middle of the 90 rows; more than 60 of its 120 pixels must differ.
        assertTrue(changed(before, shown(), 45) > 60);
    }

    @Test
    public void tapStampsAPatchOfTheChosenSizeAndUndoRemovesIt() throws Exception {
        open();
        activity.findViewById(R.id.txtManual).performClick();
        activity.findViewById(R.id.sizeLayou4).performClick();
        Bitmap plain = draw(view);
        // A tap outside the image comes first. Row 10 is checked afterwards and must stay
        // unchanged, so no patch reaches it.
        tap(-20, -20);
        tap(60, 45);
        Bitmap stamped = draw(view);
        int width = changed(plain, stamped, 45);
        // For the size-4 choice, the patch spans 20 to 26 changed pixels across row 45.
        assertTrue("patch width " + width, width >= 20 && width <= 26);
        assertEquals(0, changed(plain, stamped, 10));

        activity.findViewById(R.id.sizeLayou1).performClick();
        tap(30, 70);
        width = changed(stamped, draw(view), 70);
        // For the size-1 choice, the patch spans 7 to 11 changed pixels on row 70.
        assertTrue("patch width " + width, width >= 7 && width <= 11);

        activity.findViewById(R.id.undoLayout).performClick();
        // Undo removes only the last patch, so the drawing matches the one taken after the first
        // patch.
        assertTrue(draw(view).sameAs(stamped));
    }

    @Test
    public void zoomToggleSwitchesBetweenPanAndSpotMode() throws Exception {
        open();
        activity.findViewById(R.id.txtManual).performClick();
        View zoom = activity.findViewById(R.id.zoomView);
        zoom.performClick();
        assertEquals(TouchMode.IMAGE, view.getDrawMode());
        // Pan mode hides the size row as INVISIBLE, so it still takes its space.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sizeLayout).getVisibility());
        zoom.performClick();
        assertEquals(TouchMode.DRAW, view.getDrawMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sizeLayout).getVisibility());
    }

    @Test
    public void holdingBeforeAfterShowsTheOriginal() throws Exception {
        open();
        activity.findViewById(R.id.txtManual).performClick();
        Bitmap plain = draw(view);
        tap(60, 45);
        Bitmap edited = draw(view);
        assertFalse(edited.sameAs(plain));
        View beforeAfter = activity.findViewById(R.id.beforeAfterLayout);
        // Holding down on the before/after control shows the original; lifting restores the edit.
        touch(beforeAfter, MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(draw(view).sameAs(plain));
        touch(beforeAfter, MotionEvent.ACTION_UP, 1, 1);
        assertTrue(draw(view).sameAs(edited));
    }

    @Test
    public void doneSavesTheEditAndReturnsItWithCode300() throws Exception {
        open();
        activity.findViewById(R.id.blemishDone).performClick();
        assertTrue(activity.isFinishing());
        // 300 is the code that CategoryActivity waits for in its blemish result.
        assertEquals(300, shadowOf(activity).getResultCode());
        File saved = new File(shadowOf(activity).getResultIntent().getData().getPath());
        assertEquals(new File(AppUtils.TEMP_FOLDER_NAME), saved.getParentFile());
        assertEquals(120, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }
}
