/*
 * Each test drives the chooser from the launch screen. It plays the camera or gallery side by
 * hand, then checks which editor is opened and with which file, comparing bytes so the copy is
 * known to be exact.
 */
package com.pelberex.android.beautyeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.pelberex.android.R;
import com.pelberex.android.beautylib.AppUtils;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;

public class CategoryActivityTest extends AppTest {

    /**
     * Checks the target editor and that imagePath sits directly in the chooser folder.
     */
    private static File opened(Intent intent, Class<?> editor) {
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        File file = new File(intent.getStringExtra("imagePath"));
        assertEquals(new File(AppUtils.BICHOOSER_FOLDER), file.getParentFile());
        return file;
    }

    @Test
    public void cameraPhotoOpensTheBlemishEditorOnANewFileInTheChooserFolder() throws Exception {
        CategoryActivity chooser = chooser();
        chooser.findViewById(R.id.txtBlemish).performClick();
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.sourceLayout).getVisibility());
        chooser.findViewById(R.id.txtCamera).performClick();
        Intent camera = shadowOf(chooser).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        byte[] taken = Files.readAllBytes(photo("taken.png").toPath());
        // Plays the camera app by writing through the EXTRA_OUTPUT content URI, which the
        // FileProvider maps onto the chooser's new file.
        try (OutputStream out = chooser.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(taken);
        }
        // A camera result carries no intent, so the chooser must use the file it created before.
        shadowOf(chooser).receiveResult(camera, Activity.RESULT_OK, null);
        File file = opened(shadowOf(chooser).getNextStartedActivity(), BlemishActivity.class);
        assertArrayEquals(taken, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void galleryPhotoIsCopiedForTheShapesEditorAndACancelDoesNothing() throws Exception {
        CategoryActivity chooser = chooser();
        chooser.findViewById(R.id.txtShapes).performClick();
        chooser.findViewById(R.id.txtGallery).performClick();
        Intent pick = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A cancelled pick must start nothing.
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(chooser).getNextStartedActivity());

        File picked = photo("picked.png");
        // pick clicks the shapes choice again before picking; the copied file must be
        // byte-identical to the picked one.
        File file = opened(pick(chooser, R.id.txtShapes, picked), ShapesActivity.class);
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void blemishResultOpensTheShapesEditorOnTheFixedPhoto() throws Exception {
        CategoryActivity chooser = chooser();
        Intent blemish = pick(chooser, R.id.txtBlemish, photo("fix.png"));
        BlemishActivity editor = open(blemish, BlemishActivity.class);
        editor.findViewById(R.id.blemishDone).performClick();
        Intent result = shadowOf(editor).getResultIntent();
        // Hands the editor's own result code and intent back to the chooser, as the framework
        // would on finish.
        shadowOf(chooser).receiveResult(blemish, shadowOf(editor).getResultCode(), result);
        Intent shapes = shadowOf(chooser).getNextStartedActivity();
        assertEquals(ShapesActivity.class.getName(), shapes.getComponent().getClassName());
        // The shapes editor gets the path from the blemish result, not the chooser's copy.
        assertEquals(result.getData().getPath(), shapes.getStringExtra("imagePath"));
        assertTrue(new File(shapes.getStringExtra("imagePath")).exists());
    }
}
