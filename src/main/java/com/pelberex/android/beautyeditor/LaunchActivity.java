/*
 * Runs the launch screen of a photo editor. On creation it covers the screen with a loading layer
 * while a full-screen interstitial loads, and once that ad closes or fails it checks the launch
 * intent for a promoted package name and banner URL and shows a full-screen promotion dialog. The
 * start text asks for camera and storage permissions where needed and then opens CategoryActivity.
 * A floating pop-up button, shown after a native ad arrives, expands into that ad. Back presses
 * step down through the visible layers to an exit dialog, and onDestroy removes temporary folders,
 * their gallery entries and the package receiver.
 */
package com.pelberex.android.beautyeditor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberex.android.R;
import com.pelberex.android.Utils.CrossPromotion;
import com.pelberex.android.beautylib.AppUtils;
import com.pelberex.android.fcm.AppInstalledReciever;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.photo.sharekit.AdmobAds;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Serves as the click listener for both the pop-up button and the start text; onClick tells them
 * apart by view id.
 */
public class LaunchActivity extends Activity implements OnClickListener {
    private TextView txtStart;
    /**
     * Reloads itself each time it closes, so a fresh ad is ready after every display.
     */
    private InterstitialAd interstitial;
    public int currentapiVersion;
    private Context mContext;
    private int height;
    private int width;
    private RelativeLayout adLoadingLayout;
    /**
     * Shown the moment it finishes loading; onStop sets it to null, so a load that completes later
     * no longer passes the null check in onAdLoaded and is not shown.
     */
    private InterstitialAd mInterstitialAdloading;
    /**
     * Guards against double taps on the start text: set on a tap and cleared 1000 ms later by a
     * posted runnable.
     */
    private Boolean isClicked = false;

    private static final int REQUEST_PERMISSION_CAMERA = 111;
    /**
     * True while the native ad container is open; the pop-up tap sets it and both close paths
     * reset it.
     */
    private boolean IsNativeAdVisible = false;

    private LinearLayout requestPopup;
    LinearLayout layoutContainer;
    ImageView popUpImageView;
    Animation animation;
    private UnifiedNativeAd loadedNativeAd;
    /**
     * Set by the pop-up loader once a native ad arrives; onClick inflates the ad view only while
     * it is true.
     */
    boolean isNativeAdLoaded;

    private AdmobAds admobAdsObject = null;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Shared request: setUpLoadingTimeAd assigns it first, then onCreate replaces it before the
     * general interstitial uses it through requestNewInterstitial.
     */
    AdRequest adRequest;


    /**
     * Listens for package added and package install broadcasts; registered at the end of onCreate
     * and unregistered in onDestroy.
     */
    AppInstalledReciever br;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so the no-title and fullscreen
        // setup has to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.main_activity);

        // get the api level
        currentapiVersion = Build.VERSION.SDK_INT;
        // A second launch on top of an existing task closes at once, and the return skips all
        // setup below, so the fields it would fill stay null.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        mContext = LaunchActivity.this;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        // Screen size in pixels; height sizes the loading layer and width sizes the promotion
        // image, so both must be set before setUpLoadingTimeAd runs just below.
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setUpLoadingTimeAd();
        new CrossPromotion(mContext).crossPromotion();
        admobNativeAdinit();

        txtStart = findViewById(R.id.txt_start);
        txtStart.setOnClickListener(this);

        // Prepare an Interstitial Ad Listener
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(AppUtils.INTERSTITIAL_AD_ID);

        adRequest = new AdRequest.Builder().build();

        // Reloading on close keeps one ad ready without a separate load call elsewhere.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInterstitial();

            }

        });
        requestNewInterstitial();


        // Matching package added or install events need the "package" data scheme, because those
        // broadcasts carry a package: URI as their data.
        br = new AppInstalledReciever();
        IntentFilter filter = new IntentFilter();

        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addDataScheme("package");
        registerReceiver(br, filter);


    }

    /**
     * Loads into the existing interstitial with the shared adRequest field.
     */
    public void requestNewInterstitial() {

        interstitial.loadAd(adRequest);

    }


    /**
     * Initializes the ads SDK, prepares the pop-up button and its animation, starts the first
     * pop-up ad load and begins loading the dialog ad used by the exit dialog.
     */
    private void admobNativeAdinit() {
        // ADD YOUR APP ID
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        requestPopup = findViewById(R.id.popupButton);
        layoutContainer = findViewById(R.id.layoutContainer);

        // Load the popup animation
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        popUpImageView = findViewById(R.id.popUpImageView);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The pop-up image takes the app icon's width, and its height is four fifths of that
        // width: a 96 px icon gives 96 x 77, since 96 / 5 is 19 and 96 - 19 is 77.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),  R.drawable.appicon);
        params.width = bitmap.getWidth();
        params.height = bitmap.getWidth() - (bitmap.getWidth() / 5);
        popUpImageView.setLayoutParams(params);

        // The container starts hidden; the pop-up tap makes it visible and the close paths set it
        // to GONE.
        layoutContainer.setVisibility(View.INVISIBLE);
        requestPopup.setOnClickListener(this);
        // Set the animation to play infinitely
        animation.setRepeatCount(Animation.INFINITE);
        refreshAdPopUP();

        // AdMob Ad
        admobAdsObject = new AdmobAds(mContext, "YOUR_DIALOG_NATIVE_AD_UNIT_ID");
        // Starts the dialog ad load early; onKeyDown calls refreshAd_dialog again and passes its
        // boolean to exitConfirmDialog as canShowAd.
        admobAdsObject.refreshAd_dialog();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key is handled. The checks run in order: an open
        // native ad is closed and a new pop-up ad is requested, a hidden loading layer leads to
        // the exit dialog, and a visible loading layer is hidden. Returning true consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            if (layoutContainer.getVisibility() == View.VISIBLE) {
                layoutContainer.removeAllViews();
                layoutContainer.setVisibility(View.GONE);
                IsNativeAdVisible = false;
                refreshAdPopUP();
            } else if (adLoadingLayout.getVisibility() == View.GONE) {
                exitConfirmDialog(admobAdsObject.refreshAd_dialog());
            } else if (adLoadingLayout.getVisibility() == View.VISIBLE) {
                adLoadingLayout.setVisibility(View.GONE);
            } else {

                super.onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both buttons finish the activity, and Yes first opens the MORE_APPS link through actionView.
     * The dialog ad goes into layoutContainer_dialog only when canShowAd is true.
     */
    void exitConfirmDialog(boolean canShowAd) {
        final Dialog dialog = new Dialog(mContext, R.style.Theme_Dialog);
        // Animation and background styling sit in a try, so a failure there only loses the styling
        // while the dialog is still built and shown.
        try {
            dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.setContentView(R.layout.exit_confirm_dialog_layout);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        TextView btnYes = dialog
                .findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                actionView(AppUtils.MORE_APPS);
                finish();

            }
        });

        TextView btnNo = dialog
                .findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                finish();
            }
        });
        LinearLayout mAdView = dialog.findViewById(R.id.layoutContainer_dialog);
        if (canShowAd) {
            admobAdsObject.displayAdmobAdOnLoad_Dialog(mAdView);
        }
        dialog.show();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The button is hidden and disabled before the container opens, so it cannot be tapped
            // again until refreshAdPopUP loads the next ad and re-enables it.
            case R.id.popupButton:
                // Stop the popup animation before showing the native ad.
                requestPopup.clearAnimation();
                animation.cancel();
                animation.reset();
                requestPopup.setVisibility(View.INVISIBLE);
                requestPopup.setEnabled(false);
                layoutContainer.setVisibility(View.VISIBLE);
                IsNativeAdVisible = true;

                if (layoutContainer.getVisibility() == View.VISIBLE) {
                    // Without a loaded ad the container opens empty; removeAllViews before addView
                    // keeps at most one ad view inside it.
                    if (isNativeAdLoaded) {
                        final UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                        populateUnifiedNativeAdView(loadedNativeAd, adView);
                        layoutContainer.removeAllViews();
                        layoutContainer.addView(adView);
                    }
                }

                break;

            case R.id.txt_start:
                // A second tap within 1000 ms returns here without starting another activity or
                // permission request.
                if (isClicked)
                    return;

                isClicked = true;
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isClicked = false;
                    }
                }, 1000);

                // Below API 23 permissions are granted at install time, so the else branch opens
                // the next screen without asking.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // Neither camera nor storage access is missing, so the next screen opens
                    // directly.
                    if (!lacksPermission(perms[0]) && !lacksPermission(perms[1])) {
                        Intent toCategory = new Intent(LaunchActivity.this, CategoryActivity.class);
                        startActivity(toCategory);

                    } else {
                        // The answer arrives in onRequestPermissionsResult under
                        // REQUEST_PERMISSION_CAMERA.
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_PERMISSION_CAMERA);

                    }
                } else {
                    Intent toChooser = new Intent(LaunchActivity.this, CategoryActivity.class);
                    startActivity(toChooser);

                }

                break;

            default:
                break;
        }

    }


    /**
     * Sizes the media area to a third of the screen height and fills either a video MediaView or a
     * still image, hiding whichever is not used. It then binds headline, body, call to action and
     * icon, wires the close button, and registers the ad last with setNativeAd, after all asset
     * views are attached.
     */
    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        int height = mContext.getResources().getDisplayMetrics().heightPixels;

        MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
        ViewGroup.LayoutParams params = mediaView.getLayoutParams();
        // On a 1920 px tall screen this gives 640 px, and the still image gets the same height.
        params.height = (int) (height / 3.0f);
        ImageView mainImage = adView.findViewById(R.id.popup_content_image);
        ViewGroup.LayoutParams imageParam = mainImage.getLayoutParams();
        imageParam.height = params.height;

        if (vc.hasVideoContent()) {
            mediaView.setLayoutParams(params);
            adView.setMediaView(mediaView);
            mainImage.setVisibility(View.GONE);
        } else {
            mainImage.setLayoutParams(imageParam);
            adView.setImageView(mainImage);
            mediaView.setVisibility(View.GONE);

            // Only the first image is used; an ad with no images leaves the image view without a
            // drawable.
            List<NativeAd.Image> images = nativeAd.getImages();
            if (images.size() > 0) {
                mainImage.setImageDrawable(images.get(0).getDrawable());
            }

        }

        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
        // Closing empties and collapses the container and requests a new pop-up ad, which brings
        // the button back once it loads.
        adView.findViewById(R.id.close_ad_popup).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutContainer.removeAllViews();
                layoutContainer.setVisibility(View.GONE);
                IsNativeAdVisible = false;
                refreshAdPopUP();
            }
        });

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

        Button callToActionView = ((Button) adView.getCallToActionView());


        callToActionView.setText(nativeAd.getCallToAction());

        // An ad without an icon hides the icon view; otherwise the view is made visible again,
        // since a reused view may have been hidden before.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Tell the Google Mobile Ads SDK that the native ad view is populated.
        adView.setNativeAd(nativeAd);


    }

    /**
     * Requests a native ad only while a network is connected. On success it stores the ad, sets
     * the button image and shows, enables and animates the button. On failure it calls itself
     * again, and each retry checks connectivity first.
     */
    private void refreshAdPopUP() {
        if (isConnectedToInternet()) {
            AdLoader.Builder builder = new AdLoader.Builder(mContext, "YOUR_POPUP_NATIVE_AD_UNIT_ID");
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {


                    isNativeAdLoaded = true;
                    Bitmap bitmapNative = null;
                    // The icon bitmap falls back to the bundled ad icon when the ad has no icon or
                    // when extracting fails, for example with a ClassCastException if the drawable
                    // is not a BitmapDrawable. An icon with a null drawable leaves the image
                    // empty.
                    try {
                        if (ad.getIcon() != null) {
                            if (ad.getIcon().getDrawable() != null) {
                                bitmapNative = ((BitmapDrawable) ad.getIcon().getDrawable()).getBitmap();
                            } else {
                                bitmapNative = null;
                            }
                        } else {
                            bitmapNative = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                        }
                    } catch (Exception e) {
                        bitmapNative = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                    }
                    popUpImageView.setImageBitmap(bitmapNative);
                    loadedNativeAd = ad;
                    requestPopup.setVisibility(View.VISIBLE);
                    requestPopup.setEnabled(true);
                    requestPopup.startAnimation(animation);
                }
            });
            // Video ads in the pop-up start muted.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();
            builder.withNativeAdOptions(adOptions);
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    refreshAdPopUP();
                }
            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }

    }

    // Returns true when the permission is still missing on Android 6.0+
    private boolean lacksPermission(String permission) {
        return isAboveLollipop() && ActivityCompat.checkSelfPermission(LaunchActivity.this, permission) != PackageManager.PERMISSION_GRANTED;

    }

    private boolean isAboveLollipop() {
        // Above Lollipop means API 23 and later, where runtime permissions apply. On older versions
        // lacksPermission always returns false.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Index 0 is camera and index 1 is storage, in the same order as the arrays passed to
     * requestPermissions. As an instance field it is set at construction, before onCreate or any
     * click can read it.
     */
    private String[] perms = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Opens CategoryActivity only when both results are granted. Otherwise it asks again right
     * away only if camera is granted and the storage rationale flag is true. For example, camera
     * granted with storage denied once, without "don't ask again", triggers a second request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Intent toChooser = new Intent(LaunchActivity.this, CategoryActivity.class);
                    startActivity(toChooser);
                } else {
                    // Asks again only while the system still shows the storage request, so a
                    // permanent denial ends here.
                    if (!lacksPermission(perms[0]) && ActivityCompat.shouldShowRequestPermissionRationale(this, perms[1])) {

                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CAMERA);
                    }

                }

            }


        }
    }

    /**
     * Opens the URL with ACTION_VIEW when online; any failure to start an activity is swallowed
     * silently. When offline it only shows a toast.
     */
    @SuppressWarnings("deprecation")
    public void actionView(String url) {
        if (isConnectedToInternet()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {

            }

        } else {
            Toast.makeText(LaunchActivity.this, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED. A missing
     * service, a null list or any exception gives false.
     */
    public boolean isConnectedToInternet() {

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();


        try {
            // File.delete removes a directory only when it is empty, so this removes the temp
            // folder only if nothing is left inside it.
            File folder = new File(AppUtils.TEMP_FOLDER_NAME);
            if (folder.exists()) {
                folder.delete();
            }


            // The chooser folder is emptied depth first and then removed; exceptions from either
            // step are swallowed so the receiver is still unregistered below.
            File dir_chooser = new File(AppUtils.BICHOOSER_FOLDER);
            if (dir_chooser.exists()) {
                DeleteRecursive(dir_chooser);
            }
        } catch (Exception ex) {
        }
        try {
            // br is null when onCreate finished early for a non-root task, so nothing is
            // unregistered in that case.
            if (br != null)
                unregisterReceiver(br);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Deletes children before their parent, since a directory can be deleted only once empty.
     * After each child is removed it also clears that child's path from the media store, and it
     * refreshes currentapiVersion for the gallery rescan that deleteFromGallery may run.
     */
    void DeleteRecursive(File fileOrDirectory) {

        currentapiVersion = Build.VERSION.SDK_INT;
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
                deleteFromGallery(child.getPath());
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Looks up the image row whose DATA column equals the path. A match is deleted by its content
     * URI; with no match the file is deleted directly and ScanFile asks the gallery to rescan the
     * path. The cursor is closed at the end in both branches.
     */
    private void deleteFromGallery(final String path) {
        final String[] projection = {MediaStore.Images.Media._ID};

        // Match on the file path
        final String selection = MediaStore.Images.Media.DATA + " = ?";
        final String[] selectionArgs = new String[]{path};

        // Query for the ID of the media matching the file path
        final Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        final ContentResolver contentResolver = getContentResolver();
        // Because DeleteRecursive has already deleted the child before this call, a match here is
        // usually a media store row still pointing at that path.
        final Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
        if (c.moveToFirst()) {
            // We found the ID. Deleting the item via the content provider will also remove the file
            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            contentResolver.delete(deleteUri, null, null);
        } else {
            // File not found in media store DB
            final File file = new File(path);
            file.delete();
            new ScanFile().refreshGallery(this, path, currentapiVersion);
        }
        c.close();
    }

    /**
     * Stretches the loading layer to the full screen height and loads an interstitial that is
     * shown as soon as it is ready. Closing or failing hides the layer and runs
     * fcmNotificationProccessing, so the promotion dialog appears only after the ad step ends
     * either way.
     */
    private void setUpLoadingTimeAd() {
        adLoadingLayout = findViewById(R.id.ad_loading_layout);
        adLoadingLayout.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = adLoadingLayout.getLayoutParams();
        layoutParams.height = height;
        adLoadingLayout.setLayoutParams(layoutParams);


        mInterstitialAdloading = new InterstitialAd(this);
        mInterstitialAdloading.setAdUnitId("YOUR_LOADING_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAdloading.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                adLoadingLayout.setVisibility(View.GONE);
                fcmNotificationProccessing();
            }


            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adLoadingLayout.setVisibility(View.GONE);
                fcmNotificationProccessing();
            }


            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    if (mInterstitialAdloading != null && mInterstitialAdloading.isLoaded())
                        mInterstitialAdloading.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        adRequest = new AdRequest.Builder().build();

        mInterstitialAdloading.loadAd(adRequest);

    }

    String TAG = "com.pelberex.android";

    /**
     * Nulling the loading ad stops a late load from showing it while the activity is in the
     * background. Hiding the layer means the next back press goes to the exit dialog.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mInterstitialAdloading = null;
        adLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Package name and banner URL from a notification intent; launchFCMDialog and its image click
     * listener read them after these are set.
     */
    String appPackageNameFromFCM = null,appPackageUrlFromFCM = null;

    /**
     * Reads both extras from the launch intent. Only when both are present does it show the
     * promotion dialog and save the package name in FCM_CROSS_PROMO_PREF under the key
     * appPackageNameFromFCM, written asynchronously by apply.
     */
    void fcmNotificationProccessing() {
        Intent intent = getIntent();
        if (intent!=null)
        {
              appPackageNameFromFCM = intent.getStringExtra(AppUtils.APP_PACKAGE_NAME);
                appPackageUrlFromFCM = intent.getStringExtra(AppUtils.APP_BANNER_URL);
            if(appPackageNameFromFCM!=null&&appPackageUrlFromFCM!=null)
            {
                launchFCMDialog();
                SharedPreferences cross_promo_pref = getApplicationContext().getSharedPreferences(AppUtils.FCM_CROSS_PROMO_PREF, Context.MODE_PRIVATE);
                SharedPreferences.Editor fcm_pref_edit = cross_promo_pref.edit();
                fcm_pref_edit.putString("appPackageNameFromFCM",appPackageNameFromFCM);
                fcm_pref_edit.apply();
            }

        }
        Log.d("onCreate", "appPackageUrlFromFCM: " +appPackageNameFromFCM);

    }


    /**
     * Shows a full-screen transparent dialog with the banner image. Tapping the image opens the
     * store page for the promoted package and logs an analytics event, while the close button or
     * back key dismisses it.
     */
    void launchFCMDialog() {
        final Dialog dialog = new Dialog(LaunchActivity.this, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.FCMDialogAnimation;
        dialog.setContentView(R.layout.launch_fcm_dialog);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        dialog.setCancelable(true);

        final ImageView ad_close = dialog.findViewById(R.id.ad_close);
        ad_close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });


        FrameLayout fcmImageContainer = dialog.findViewById(R.id.layoutContainer_dialog);
        fcmImageContainer.setVisibility(View.VISIBLE);
        ImageView fcmImage = fcmImageContainer.findViewById(R.id.image);
        // The image is 9/10 of the screen width wide and the full width tall. On a 1080 px screen
        // the image is 972 x 1080, and Picasso is asked for the same size.
        fcmImage.getLayoutParams().width = width - width / 10;

        fcmImage.getLayoutParams().height = width;
        try {
            if (appPackageUrlFromFCM != null) {

                // The image skips Picasso's memory cache for both reading and storing. Success and
                // error both make the close button visible, so it can always be closed once
                // loading ends.
                Picasso.with(LaunchActivity.this)
                        .load(appPackageUrlFromFCM)
                        .resize(width - width / 10 , width )
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.error)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(fcmImage,new Callback() {
                            @Override
                            public void onSuccess() {
                                ad_close.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                ad_close.setVisibility(View.VISIBLE);
                            }
                        });

            }
            fcmImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        // A device with no app for market: links throws ActivityNotFoundException,
                        // which is caught; the dialog is dismissed and the click logged either
                        // way.
                        LaunchActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageNameFromFCM)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                    try {
                        // Logged as SELECT_CONTENT with the promoted package as item id, so clicks
                        // can be counted per package.
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, appPackageNameFromFCM);
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "clicked");
                        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        dialog.show();

    }
    
    /**
     * Handles intents delivered to the running instance. A "type" extra equal to "test type" shows
     * the "message" extra as a toast. The fields are read from this intent directly because
     * getIntent still returns the launch intent. With both extras present it saves the package
     * name before showing the dialog, the reverse of fcmNotificationProccessing.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("type")) {
                String notificationData = (String) extras.get("type");
                if (notificationData.equals("test type")) {
                    Toast.makeText(this, extras.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
            appPackageNameFromFCM = intent.getStringExtra(AppUtils.APP_PACKAGE_NAME);
            appPackageUrlFromFCM = intent.getStringExtra(AppUtils.APP_BANNER_URL);
            Log.d("onNewIntent", "appPackageNameFromFCM: " +appPackageNameFromFCM);
            if(appPackageNameFromFCM!=null&&appPackageUrlFromFCM!=null){
                SharedPreferences cross_promo_pref = getApplicationContext().getSharedPreferences(AppUtils.FCM_CROSS_PROMO_PREF, Context.MODE_PRIVATE);
                SharedPreferences.Editor fcm_pref_edit = cross_promo_pref.edit();
                fcm_pref_edit.putString("appPackageNameFromFCM",appPackageNameFromFCM);
                fcm_pref_edit.apply();
                launchFCMDialog();
            }

        }
    }
}
