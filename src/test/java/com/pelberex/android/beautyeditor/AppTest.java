/*
 * Each subclass test starts from a fresh SD-card folder and can drive the app as a user: launch →
 * chooser → pick → open an editor. The static block runs at most once per JVM. It starts a local
 * HTTP server over WEB and reroutes every https URL to it. photo, write, draw and touch build
 * inputs and read back what the screens show.
 */
package com.pelberex.android.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.MobileAds;
import com.pelberex.android.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts the app as a user does and walks it to the screen under test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** What the app's https URLs get, served from this folder by a server on this machine. */
    static final File WEB = new File(System.getProperty("java.io.tmpdir"), "beauty-editor-web");

    static {
        // The JVM-wide property makes this run once even if the class is loaded again.
        // URL.setURLStreamHandlerFactory throws an Error when called a second time.
        if (System.getProperty("web.port") == null) {
            try {
                // Port 0 lets the system choose a free port, which is then published in web.port.
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", exchange -> {
                    File file = new File(WEB, exchange.getRequestURI().getPath());
                    // A missing or empty file gets 404 with length -1, meaning no body; anything
                    // else gets 200 with its bytes.
                    byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                    exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
                    exchange.getResponseBody().write(body);
                    exchange.close();
                });
                server.start();
                System.setProperty("web.port", "" + server.getAddress().getPort());
                // Other protocols get null and keep their default handlers. For https, host and
                // query are dropped and only the path is kept, so a URL with path /promo/icon.png
                // is served from WEB/promo/icon.png.
                URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) throws IOException {
                        return new URL("http://127.0.0.1:" + System.getProperty("web.port") + url.getPath()).openConnection();
                    }
                });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    @Before
    public void resetStatics() {
        // One empty SD card for every test, as AppUtils keeps its folders in constants.
        File card = new File(WEB.getParentFile(), "beauty-editor-sd");
        // Removes the previous test's files before the directory is handed to ShadowEnvironment.
        delete(card);
        ShadowEnvironment.setExternalStorageDirectory(card.toPath());
        // Resets the static noFill flag so a test that sets it does not affect the next.
        MobileAds.noFill = false;
    }

    /**
     * Deletes depth-first, because a folder must be empty before it can be deleted. listFiles
     * returns null for plain files and missing paths.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    static Intent launchIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class);
    }

    static LaunchActivity launch(Intent intent) {
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
    }

    /**
     * Advances the main looper's clock and runs the tasks that fall due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets app time and real time pass until the condition holds, e.g. for Picasso or AsyncTask. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 20 ms real sleep plus 50 ms app time, about 4 s real and 10 s app.
        // It returns quietly if the condition never holds, leaving the caller's assert to fail.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(50);
        }
    }

    static <T extends Activity> T open(Intent intent, Class<T> type) {
        // Fails with a clear message if the intent targets another activity, before anything is
        // built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static CategoryActivity chooser() {
        // Pre-granted so runtime permission prompts cannot stop the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LaunchActivity launch = launch(launchIntent());
        // Gives the launch screen one second of app time before its start button is tapped.
        idle(1000);
        launch.findViewById(R.id.txt_start).performClick();
        return open(shadowOf(launch).getNextStartedActivity(), CategoryActivity.class);
    }

    /** Picks the editor and a photo from the gallery, as a user does; returns what is opened. */
    static Intent pick(CategoryActivity chooser, int choice, File photo) {
        chooser.findViewById(choice).performClick();
        chooser.findViewById(R.id.txtGallery).performClick();
        Intent pick = shadowOf(chooser).getNextStartedActivity();
        // Plays the gallery with a file URI, which the chooser copies into its own folder.
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return shadowOf(chooser).getNextStartedActivity();
    }

    static <T extends Activity> T editor(int choice, Class<T> type, File photo) {
        return open(pick(chooser(), choice, photo), type);
    }

    /** A noisy test photo, so that blurring and denoising change it. */
    static File photo(String name) throws Exception {
        // Fixed seed 7 makes every run produce the same pixels.
        Random random = new Random(7);
        int[] pixels = new int[120 * 90];
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is forced to 0xFF so every pixel is opaque; the low 24 bits are random RGB.
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        return write(name, Bitmap.createBitmap(pixels, 120, 90, Bitmap.Config.ARGB_8888));
    }

    static File write(String name, Bitmap bitmap) throws Exception {
        return write(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), bitmap);
    }

    static File write(File file, Bitmap bitmap) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (bitmap == null) {
                // A null bitmap writes non-image bytes, for tests of unreadable input.
                out.write("not an image".getBytes());
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return file;
    }

    static Bitmap draw(View view) {
        // The view must already be laid out with a non-zero size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal, and the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
