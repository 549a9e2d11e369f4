/*
 * Robolectric tests that drive LaunchActivity through its startup ad overlay, the cross-promotion
 * header, the start button and its permission checks, the native-ad popup, the back-key sequence
 * and exit dialog, push promotions, package-install broadcasts and folder cleanup on destroy.
 * Promotion data reaches the activity as files written under WEB, and offline() marks every
 * network down before a launch. The stub MobileAds answers each ad load 500 ms after it is posted
 * on the main looper, so tests wait 1000 ms before they check anything that depends on an ad.
 * Analytics events are checked through the FirebaseAnalytics log tag rather than through any
 * recorded call.
 */
package com.pelberex.android.beautyeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.pelberex.android.R;
import com.pelberex.android.beautylib.AppUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class LaunchActivityTest extends AppTest {
    /**
     * Path of the cross-promotion JSON under WEB; the header tests write their payloads here for
     * the activity to download.
     */
    private static final String PROMO = "/mobilestores/cross_promo_photoapps/cross_promo_photo_apps.json";

    /**
     * Writes body as a file at path inside WEB, creating parent folders first so a nested path
     * such as PROMO works in an empty folder.
     */
    private static void serve(String path, String body) throws Exception {
        File file = new File(WEB, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes());
    }

    /**
     * Builds one promotion item as raw JSON; name and pkg are pasted in unescaped, and every item
     * shares the icon URL whose file is icon.png.
     */
    private static String app(String name, String pkg) {
        return "{\"app_name\":\"" + name + "\",\"app_package\":\"" + pkg + "\",\"icon_url\":\"https://promo-host.example/icon.png\"}";
    }

    /**
     * Marks every NetworkInfo that ConnectivityManager reports as DISCONNECTED; it must run before
     * launch so that the activity's startup checks see no connection.
     */
    private static void offline() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
    }

    /**
     * Sends both halves of the key press: Activity starts tracking BACK on key down and calls
     * onBackPressed only on a tracked key up.
     */
    private static void back(LaunchActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * True when any FirebaseAnalytics log message contains text; tests use a package name or key
     * to tell whether an analytics event fired.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(item -> item.msg.contains(text));
    }

    /**
     * A launch intent carrying the extras of a push promotion: the promoted package and the banner
     * image URL.
     */
    private static Intent promotion() {
        return launchIntent().putExtra(AppUtils.APP_PACKAGE_NAME, "com.promo")
                .putExtra(AppUtils.APP_BANNER_URL, "https://promo-host.example/banner.png");
    }

    @Test
    public void loadingOverlayCoversTheFullScreenUntilTheStartupAdCloses() {
        LaunchActivity activity = launch(launchIntent());
        // The FLAG_FULLSCREEN bit must be set on the window while the overlay shows.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        View overlay = activity.findViewById(R.id.ad_loading_layout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The stub ad answers 500 ms after loading starts, so 1000 ms covers the startup ad's
        // whole cycle.
        idle(1000);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void loadingOverlayHidesWhenTheStartupAdFails() {
        // noFill makes the stub fail every following load with error 3, so this checks that the
        // failure path clears the overlay as well.
        MobileAds.noFill = true;
        LaunchActivity activity = launch(launchIntent());
        idle(1000);
        assertEquals(View.GONE, activity.findViewById(R.id.ad_loading_layout).getVisibility());
    }

    @Test
    public void onlineTheHeaderShowsOtherAppsAndATapOpensTheirStorePage() throws Exception {
        // Three items go in, but the test expects two cells, so the item whose package is
        // com.pelberex.android must be left out of the list.
        serve(PROMO, "{\"item_array\":[" + app("One", "com.one") + "," + app("Self", "com.pelberex.android")
                + "," + app("Two", "com.two") + "]}");
        // Served at the path named in icon_url, so every cell's icon can load.
        write(new File(WEB, "icon.png"), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        LaunchActivity activity = launch(launchIntent());
        RecyclerView list = activity.findViewById(R.id.recycler_view_crosspromtion);
        until(() -> list.getChildCount() == 2 && ((ImageView) list.getChildAt(1).findViewById(R.id.imageCrossPromoFirst)).getDrawable() != null);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The grid is expected to have three columns.
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // The downloaded JSON is cached in the "string" preferences under the key "jsonstring".
        assertTrue(activity.getSharedPreferences("string", Context.MODE_PRIVATE).getString("jsonstring", "").contains("com.two"));
        View cell = list.getChildAt(1);
        assertEquals("Two", ((TextView) cell.findViewById(R.id.tvCrossPromoFirst)).getText().toString());
        // Centre of the second cell in the list's own coordinates; a down and an up at the same
        // point count as a tap on that cell.
        float x = cell.getX() + cell.getWidth() / 2f, y = cell.getY() + cell.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        // A tap builds a Play Store web link from the cell's app_package.
        assertEquals("https://play.google.com/store/apps/details?id=com.two",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void offlineTheHeaderFillsTheScreenWithoutTheListAndCantBeDragged() {
        offline();
        LaunchActivity activity = launch(launchIntent());
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view_crosspromtion).getVisibility());
        // With no list, the collapsing header is sized to the full display height.
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels,
                activity.findViewById(R.id.collapsingLayout).getLayoutParams().height);
        AppBarLayout bar = activity.findViewById(R.id.appBarLayout);
        Object behavior = ((CoordinatorLayout.LayoutParams) bar.getLayoutParams()).getBehavior();
        // canDragView is not public, so it is reached by reflection; false means the bar refuses
        // drags.
        assertFalse((Boolean) ReflectionHelpers.callInstanceMethod(behavior, "canDragView",
                ClassParameter.from(AppBarLayout.class, bar)));
    }

    @Test
    public void badJsonOrAMissingKeyLeavesTheListUntouched() throws Exception {
        // Two failing payloads: a truncated array that cannot parse, and an item without icon_url.
        for (String json : new String[] {"{\"item_array\":[", "{\"item_array\":[{\"app_name\":\"One\",\"app_package\":\"com.one\"}]}"}) {
            serve(PROMO, json);
            LaunchActivity activity = launch(launchIntent());
            // The raw response is stored before parsing, so this key shows that the download
            // finished even when parsing fails.
            until(() -> activity.getSharedPreferences("string", Context.MODE_PRIVATE).contains("jsonstring"));
            // Gives a failed parse time to settle before the test checks that no adapter was set.
            idle(500);
            assertNull(((RecyclerView) activity.findViewById(R.id.recycler_view_crosspromtion)).getAdapter());
            // Clears the cache so that the next round waits for its own download, not for the key
            // left by the previous round.
            activity.getSharedPreferences("string", Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    @Test
    public void startOpensTheChooserWithCameraAndStorageAllowedAndIgnoresASecondTapWithinASecond() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LaunchActivity activity = launch(launchIntent());
        View start = activity.findViewById(R.id.txt_start);
        // The second tap comes at once and must be dropped: only one CategoryActivity start is
        // queued.
        start.performClick();
        start.performClick();
        assertEquals(CategoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After a second has passed, a tap opens the chooser again.
        idle(1000);
        start.performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void startAsksForCameraAndStorageAndOpensTheChooserOnceBothAreGranted() {
        // Only CAMERA is granted, so the activity must request both permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LaunchActivity activity = launch(launchIntent());
        activity.findViewById(R.id.txt_start).performClick();
        // Robolectric queues the permission request as a started activity, and taking it off here
        // keeps it out of later getNextStartedActivity checks.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        int granted = PackageManager.PERMISSION_GRANTED;
        // One denial out of two keeps the chooser closed; only the result with both granted opens
        // it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {granted, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {granted, granted});
        assertEquals(CategoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void popupPulsesOnceAnAdLoadedShowsItAndItsCloseButtonHidesIt() {
        LaunchActivity activity = launch(launchIntent());
        View popup = activity.findViewById(R.id.popupButton);
        // Hidden until a native ad has loaded; afterwards it shows with a running animation.
        assertEquals(View.INVISIBLE, popup.getVisibility());
        idle(1000);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertNotNull(popup.getAnimation());
        popup.performClick();
        ViewGroup container = activity.findViewById(R.id.layoutContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The headline and call to action are the fixed texts of the stub UnifiedNativeAd.
        assertEquals("Test ad", ((TextView) container.findViewById(R.id.popup_appinstall_headline)).getText().toString());
        assertEquals("Open", ((TextView) container.findViewById(R.id.popup_appinstall_call_to_action)).getText().toString());
        container.findViewById(R.id.close_ad_popup).performClick();
        assertEquals(View.GONE, container.getVisibility());
        // Closing the popup also removes the ad view from the container.
        assertEquals(0, container.getChildCount());
        idle(1000);
        // The popup button comes back after another wait.
        assertEquals(View.VISIBLE, popup.getVisibility());
    }

    @Test
    public void backHidesTheOverlayThenClosesTheAdThenOpensTheExitDialog() {
        LaunchActivity activity = launch(launchIntent());
        back(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.ad_loading_layout).getVisibility());
        idle(1000);
        activity.findViewById(R.id.popupButton).performClick();
        back(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutContainer).getVisibility());
        assertFalse(activity.isFinishing());
        back(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The exit dialog holds one view in its ad container.
        assertEquals(1, ((ViewGroup) dialog.findViewById(R.id.layoutContainer_dialog)).getChildCount());
        // No finishes the activity and starts nothing.
        dialog.findViewById(R.id.btnNo).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void yesOnTheExitDialogOpensMoreAppsOrToastsOfflineAndCloses() {
        // Online first, then offline: the offline() call only happens in the second round, so it
        // cannot affect the first.
        for (boolean online : new boolean[] {true, false}) {
            if (!online) {
                offline();
            }
            LaunchActivity activity = launch(launchIntent());
            idle(1000);
            back(activity);
            ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
            assertTrue(activity.isFinishing());
            Intent more = shadowOf(activity).getNextStartedActivity();
            // Online, Yes opens MORE_APPS; offline, it starts nothing and shows a toast instead.
            assertEquals(online ? AppUtils.MORE_APPS : null, more == null ? null : more.getDataString());
        }
        // Only the offline round toasts, so the latest toast comes from that round.
        assertEquals("Please Check Internet Connection..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushPromotionShowsTheBannerAfterTheStartupAdAndATapOpensTheStore() throws Exception {
        // Served at the path of the banner URL in promotion().
        write(new File(WEB, "banner.png"), Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        LaunchActivity activity = launch(promotion());
        // The promotion dialog waits for the startup ad, so nothing shows yet.
        assertNull(ShadowDialog.getLatestDialog());
        idle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View close = dialog.findViewById(R.id.ad_close);
        // The close button only appears after the banner has loaded.
        until(() -> close.getVisibility() == View.VISIBLE);
        // The promoted package is saved so that a later install of it can be matched.
        assertEquals("com.promo", activity.getSharedPreferences(AppUtils.FCM_CROSS_PROMO_PREF, 0)
                .getString("appPackageNameFromFCM", null));
        dialog.findViewById(R.id.image).performClick();
        assertEquals("market://details?id=com.promo", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
        assertTrue(logged("com.promo"));
    }

    @Test
    public void newIntentToastsATestMessageOrOpensThePromotionAtOnce() {
        // setup() takes the activity through create, start and resume before the new intents
        // arrive.
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, launchIntent()).setup();
        // An intent with type "test type" only toasts its message and shows no promotion dialog.
        controller.newIntent(new Intent().putExtra("type", "test type").putExtra("message", "hello"));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // Through onNewIntent, the promotion dialog shows at once, with no wait for a startup ad.
        controller.newIntent(promotion());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void installOfThePromotedAppIsNoticed() {
        launch(promotion());
        idle(1000);
        Context context = RuntimeEnvironment.getApplication();
        // An install of another package must not log an event; the install of the saved promoted
        // package must log one.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other")));
        idle(10);
        assertFalse(logged("item_id"));
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.promo")));
        idle(10);
        assertTrue(logged("com.promo"));
    }

    @Test
    public void closingDeletesTheEmptyTempFolderAndTheChooserFolderWithItsFiles() throws Exception {
        // Registers the empty provider under the "media" authority, so that the media store finds
        // none of the files.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File temp = new File(AppUtils.TEMP_FOLDER_NAME);
        temp.mkdirs();
        File chooser = new File(AppUtils.BICHOOSER_FOLDER);
        write(new File(chooser, "a.jpg"), null);
        write(new File(chooser, "b.jpg"), null);
        // destroy() runs the cleanup that must remove both folders.
        Robolectric.buildActivity(LaunchActivity.class, launchIntent()).setup().destroy();
        assertFalse(temp.exists());
        assertFalse(chooser.exists());
    }

    /** The device's media store, empty: the gallery knows none of the files. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Returning true marks the provider as loaded, so Robolectric can route queries to it.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A cursor with the requested columns and no rows, so every lookup finds nothing.
            return new MatrixCursor(projection);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are accepted but nothing is stored.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
