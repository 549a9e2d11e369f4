/*
 * Resolves the launcher activity from the package manager's launch intent rather than naming a
 * class, so whatever the manifest marks as launcher is what runs. start() builds that activity,
 * advances the main looper, and hands the decor view to print(). print() walks the view tree
 * recursively, and the same decor view is then drawn into a bitmap.
 */
package com.pelberex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of starting the app: starts the launcher activity that the manifest names, lets
 * a few seconds of app time pass, prints the views on screen and writes the screen to
 * target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The manifest must declare a launcher activity; otherwise launch is null and the next
        // statement throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the named component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() drives create, start, resume and visible, so the window is attached and laid out
        // before it is measured or drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs every main-looper task due within the next three seconds of app time, such as
        // delayed splash or ad callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View screen = activity.getWindow().getDecorView();
        print(screen, "");
        // The decor view must have a non-zero laid-out size here, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/launch.png");
    }

    /**
     * Prints one line per view in depth-first pre-order, and each level of children gets two more
     * spaces of indent.
     */
    private static void print(View view, String indent) {
        // Views without an id (View.NO_ID is -1) print "-"; positive ids are printed by their
        // resource entry name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Anything that is neither VISIBLE nor INVISIBLE prints as "gone".
        String shown = view.getVisibility() == View.VISIBLE ? "visible"
                : view.getVisibility() == View.INVISIBLE ? "invisible" : "gone";
        // An example line for a titled text view one level deep is two spaces, then: TextView
        // title "Hello" visible.
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + text + " " + shown);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
