/*
 * onClick records which editor was picked and reveals the source row. A camera click creates the
 * target file first and hands the camera a FileProvider URI to it; a gallery click leaves file
 * creation to onActivityResult, which copies the picked content into a new file. Both paths meet
 * in openEditor, which passes the file path as the "imagePath" extra. Only the blemish editor is
 * started for a result; its reply code chains the fixed photo into the shapes editor. editor and
 * photoFile are shared between clicks and results, so an editor must be chosen before a photo
 * arrives.
 */
package com.pelberex.android.beautyeditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.pelberex.android.R;
import com.pelberex.android.beautylib.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Chooser between the two editors. After a choice the photo comes from the camera or the gallery
 * as a new file in BICHOOSER_FOLDER, and the chosen editor opens on it. A photo fixed in the
 * blemish editor goes on to the shapes editor.
 */
public class CategoryActivity extends Activity implements OnClickListener {

	/**
	 * Tells the three result sources apart in onActivityResult.
	 */
	private static final int REQUEST_CAMERA = 1, REQUEST_GALLERY = 2, REQUEST_BLEMISH = 3;
	// BlemishActivity answers with this code, not RESULT_OK.
	private static final int BLEMISH_RESULT_CODE = 300;

	private LinearLayout sourceLayout;
	/**
	 * Set by the editor choice and read only when a photo result arrives.
	 */
	private Class<?> editor;
	/**
	 * Kept across the camera round trip because the camera's result intent carries no data; the
	 * photo is already written into this file.
	 */
	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_activity);
		sourceLayout = findViewById(R.id.sourceLayout);
		findViewById(R.id.txtBlemish).setOnClickListener(this);
		findViewById(R.id.txtShapes).setOnClickListener(this);
		findViewById(R.id.txtCamera).setOnClickListener(this);
		findViewById(R.id.txtGallery).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtBlemish:
			editor = BlemishActivity.class;
			sourceLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.txtShapes:
			editor = ShapesActivity.class;
			sourceLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.txtCamera:
			photoFile = newPhotoFile();
			// The authority must match a FileProvider declared for this package, or getUriForFile
			// throws IllegalArgumentException.
			Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, output);
			// Lets the camera app write through the content URI into photoFile.
			camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(camera, REQUEST_CAMERA);
			break;
		case R.id.txtGallery:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Tested before the RESULT_OK check, because any other code from the blemish editor,
		// cancel included, must end here without opening an editor.
		if (requestCode == REQUEST_BLEMISH) {
			if (resultCode == BLEMISH_RESULT_CODE) {
				openEditor(ShapesActivity.class, data.getData().getPath());
			}
			return;
		}
		// A cancelled camera or gallery leaves the chooser as it is.
		if (resultCode != RESULT_OK) {
			return;
		}
		// A camera photo needs no copying; a gallery pick is a content URI, so it is streamed into
		// a new file to give the editor a plain path.
		if (requestCode == REQUEST_GALLERY) {
			photoFile = newPhotoFile();
			try (InputStream in = getContentResolver().openInputStream(data.getData());
					OutputStream out = new FileOutputStream(photoFile)) {
				byte[] buffer = new byte[8192];
				int read;
				// read returns -1 at end of stream, which ends the loop.
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
			} catch (Exception e) {
				// On any copy error the trace is printed and control still reaches openEditor with
				// photoFile.
				e.printStackTrace();
			}
		}
		openEditor(editor, photoFile.getPath());
	}

	/**
	 * Creates the chooser folder if needed and names the file by the current time in milliseconds,
	 * as <millis>.jpg.
	 */
	private File newPhotoFile() {
		File folder = new File(AppUtils.BICHOOSER_FOLDER);
		folder.mkdirs();
		return new File(folder, System.currentTimeMillis() + ".jpg");
	}

	private void openEditor(Class<?> activity, String path) {
		Intent intent = new Intent(this, activity);
		intent.putExtra("imagePath", path);
		// Only the blemish editor reports back (under REQUEST_BLEMISH), which lets its result open
		// the shapes editor; others are fire-and-forget.
		if (activity == BlemishActivity.class) {
			startActivityForResult(intent, REQUEST_BLEMISH);
		} else {
			startActivity(intent);
		}
	}
}
