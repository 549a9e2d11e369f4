/*
 * Robolectric tests for ShapesActivity, which is opened through the editor helper with a photo
 * file. They cover how the photo is scaled and rejected, how overlays blend onto it, how shape
 * frames and their colour work, how sharing saves a PNG to Photoshare, and how the native-ad popup
 * interacts with back. The helpers read bitmaps straight from the preview ImageView, the gallery
 * thumbnails and the frame's background, and shared() checks the share intent and keeps it in
 * share so that a result can later be sent back to it.
 */
package com.pelberex.android.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.pelberex.android.R;
import com.pelberex.android.beautylib.AppUtils;
import com.pelberex.android.beautylib.SandboxView;
import com.photo.sharekit.Photoshare;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ShapesActivityTest extends AppTest {
    /**
     * Replaced by each editor call, so tests that open a second photo work on the new screen.
     */
    private ShapesActivity activity;
    /**
     * Last share intent taken by shared(); receiveResult needs the same intent to answer it.
     */
    private Intent share;

    private void open() throws Exception {
        activity = editor(R.id.txtShapes, ShapesActivity.class, photo("shapes.png"));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Assumes the preview holds a BitmapDrawable and fails with a cast error otherwise.
     */
    private Bitmap preview() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.previewImage)).getDrawable()).getBitmap();
    }

    /** The thumbnail at the index in a gallery of the editor. */
    private View thumbnail(int gallery, int index) {
        // Each gallery child is a wrapper view; the clickable thumbnail is its first child.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(gallery)).getChildAt(index)).getChildAt(0);
    }

    private Bitmap frame() {
        return ((BitmapDrawable) activity.findViewById(R.id.facetuneshapes_background).getBackground()).getBitmap();
    }

    /**
     * Takes the next started activity, checks that it is Photoshare and that its file is a .png
     * directly inside FOLDER_NAME, and returns that file.
     */
    private File shared() {
        share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Photoshare.class.getName(), share.getComponent().getClassName());
        File file = new File(share.getData().getPath());
        assertEquals(new File(AppUtils.FOLDER_NAME), file.getParentFile());
        assertTrue(file.getName().endsWith(".png"));
        return file;
    }

    @Test
    public void opensThePhotoAtMost550PixelsWideOrTall() throws Exception {
        open();
        // A small photo is shown pixel for pixel as decoded from the file.
        assertTrue(preview().sameAs(BitmapFactory.decodeFile(activity.getIntent().getStringExtra("imagePath"))));
        // A 1200 x 900 photo must come out at most 550 pixels wide.
        activity = editor(R.id.txtShapes, ShapesActivity.class, write("camera.png", Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888)));
        assertTrue(preview().getWidth() <= 550);
    }

    @Test
    public void unreadablePhotoClosesTheScreenWithAToast() throws Exception {
        activity = editor(R.id.txtShapes, ShapesActivity.class, write("bad.png", null));
        assertEquals("unsupported image file", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void overlayTapBlendsItOntoThePhotoAndASecondTapChangesNothing() throws Exception {
        open();
        click(R.id.facetune_edit);
        // The edit menu offers 13 overlays.
        assertEquals(13, ((ViewGroup) activity.findViewById(R.id.vintage_gallery)).getChildCount());
        Bitmap original = preview();
        thumbnail(R.id.vintage_gallery, 0).performClick();
        Bitmap blended = preview();
        assertEquals(original.getWidth(), blended.getWidth());
        assertFalse(blended.sameAs(original));
        thumbnail(R.id.vintage_gallery, 0).performClick();
        // A second tap on the same overlay keeps the very same bitmap object, so nothing is
        // blended again.
        assertSame(blended, preview());
    }

    @Test
    public void shapeFrameTakesTheChosenShapeThenThePickedColour() throws Exception {
        open();
        click(R.id.shapesEdit);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.facetune_shape_screen).getVisibility());
        assertTrue(((ViewGroup) activity.findViewById(R.id.facetuneimg_frame)).getChildAt(0) instanceof SandboxView);
        assertEquals(20, ((ViewGroup) activity.findViewById(R.id.factuneshapeslayout)).getChildCount());
        thumbnail(R.id.factuneshapeslayout, 2).performClick();
        // Shape index 2 sets the tree drawable as the frame background.
        assertTrue(frame().sameAs(((BitmapDrawable) activity.getResources().getDrawable(R.drawable.tree)).getBitmap()));

        click(R.id.factune_shapes_color);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the picker without a change is expected to colour the frame green at its
        // corner while the centre stays fully transparent.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(Color.GREEN, frame().getPixel(0, 0));
        assertEquals(0, Color.alpha(frame().getPixel(frame().getWidth() / 2, frame().getHeight() / 2)));
        // Choosing another shape keeps the picked colour.
        thumbnail(R.id.factuneshapeslayout, 3).performClick();
        assertEquals(Color.GREEN, frame().getPixel(0, 0));
    }

    @Test
    public void shareSavesThePhotoOrTheShapeScreenAsPngAndOpensTheShareScreen() throws Exception {
        open();
        click(R.id.facetune_share);
        assertEquals(120, BitmapFactory.decodeFile(shared().getPath()).getWidth());
        // Waits past the stub's 500 ms answer so that the interstitial is loaded; the test reads
        // it through its private field.
        idle(1100);
        InterstitialAd interstitial = ReflectionHelpers.getField(activity, "interstitial");
        assertTrue(interstitial.isLoaded());
        // A successful return from sharing is expected to show the interstitial, and the stub show
        // clears loaded.
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
        assertFalse(interstitial.isLoaded());
        click(R.id.shapesEdit);
        idle(10);
        click(R.id.facetune_share);
        View screen = activity.findViewById(R.id.facetune_shape_screen);
        // On the shape screen, the saved PNG has that screen's height.
        assertEquals(screen.getHeight(), BitmapFactory.decodeFile(shared().getPath()).getHeight());
    }

    @Test
    public void shareWithoutASavedFileAsksToTryAgain() throws Exception {
        // A file with the folder's path minus its last character is expected to stop the folder
        // from being created, so saving fails; finally removes it for later tests.
        File blocker = write(new File(AppUtils.FOLDER_NAME.substring(0, AppUtils.FOLDER_NAME.length() - 1)), null);
        try {
            open();
            click(R.id.facetune_share);
            assertEquals("Please try again.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            blocker.delete();
        }
    }

    @Test
    public void popupShowsTheNativeAdAndBackClosesItBeforeLeaving() throws Exception {
        open();
        idle(1000);
        View popup = activity.findViewById(R.id.popupButton);
        assertEquals(View.VISIBLE, popup.getVisibility());
        popup.performClick();
        ViewGroup container = activity.findViewById(R.id.layoutContainer);
        assertEquals("Test ad", ((TextView) container.findViewById(R.id.popup_appinstall_headline)).getText().toString());
        click(R.id.facetune_edit);
        // Opening the edit menu hides the scroll layout while the popup stays open.
        assertEquals(View.GONE, activity.findViewById(R.id.scrollLayout).getVisibility());
        // The first back closes the ad popup without leaving; only the second finishes.
        activity.onBackPressed();
        assertEquals(View.GONE, container.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
