// Stand-in for the sharekit share screen (not served here): sends the image in the data Uri
// through the system chooser, as a content Uri of the app's FileProvider, and finishes.
package com.photo.sharekit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import java.io.File;

public class Photoshare extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
                        getPackageName() + ".fileprovider", new File(getIntent().getData().getPath())))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, null));
        finish();
    }
}
