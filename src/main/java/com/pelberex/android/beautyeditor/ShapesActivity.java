/*
 * Decorates a photo passed in the "imagePath" extra: it decodes a downscaled copy, applies an
 * overlay effect picked from a vintage thumbnail strip through GPUImage, can place the photo over
 * a decorative shape background tinted with a picked color, and shares the result. The mode
 * buttons all go through onClick: edit shows the effect strip, shapes shows the shape strip and
 * color button, and share saves a PNG and opens Photoshare. applyEffects holds the bitmap on
 * screen and is rebuilt from originalBmp for each effect. galleryshow decides whether share
 * captures the whole shape screen or only applyEffects. A native ad popup and an interstitial run
 * alongside, and while the popup is open onClick ignores every click.
 */
package com.pelberex.android.beautyeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.pelberex.android.beautylib.AppUtils;
import com.pelberex.android.beautylib.SandboxView;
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
import com.photo.sharekit.Photoshare;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ShapesActivity extends Activity implements OnClickListener{
	
	private TextView txt_shape,txt_editShare;
	private LinearLayout facetune_share,
	facetune_edit,
	shapesEdit,
	shapes_gallery,
	effects_gallery,
	scrollLayout;
	/**
	 * appliedShapeId is the drawable of the current shape background and starts at genda, so that
	 * shape counts as already applied; MaxResolution caps the longer side of the decoded photo.
	 */
	private int appliedShapeId = 0,
			fillcolor,
			MaxResolution,
			widthPixel;
	/**
	 * Thumbnail drawables for the shape strip; thumbnail i selects facetune_shapes_img[i], so both
	 * arrays must keep the same length and order (20 each).
	 */
	int[] facetune_shapes_id =new int[]{R.drawable.facetune2,
			R.drawable.facetune1,
			R.drawable.facetune3,
			R.drawable.facetune4,
			R.drawable.facetune5,
			R.drawable.facetune6,
			R.drawable.facetune7,
			R.drawable.facetune8,
			R.drawable.faceutne9,	
			R.drawable.facetune10,
			R.drawable.facetune11,
			R.drawable.facetune12,
			R.drawable.facetune13,	
			R.drawable.facetune14,
			R.drawable.facetune15,
			R.drawable.facetune16,	
			R.drawable.facetune17,
			R.drawable.faceutne18,
			R.drawable.facetune19,
			R.drawable.facetune20};
	
	final int[] facetune_shapes_img = new int[]{
			R.drawable.genda,
			R.drawable.cloud,
			R.drawable.tree,
			R.drawable.butterfly,	
			R.drawable.flower,
			R.drawable.rabbit,
			R.drawable.deer,
			R.drawable.zebra,
			R.drawable.lion,
 			R.drawable.snale,	
			R.drawable.crushedheart,
			R.drawable.heartcld,
			R.drawable.complte2hrt,
			R.drawable.heartbulb,	
			R.drawable.bettlehert,
			R.drawable.bettle,
			R.drawable.ocatgon,
			R.drawable.shape_circle,	
			R.drawable.star,
			R.drawable.rhombous};
	/**
	 * Thumbnails for the effect strip; thumbnail i selects vintage_large_img[i] as the overlay, so
	 * both arrays must stay the same length (13 each).
	 */
	int[] vintage_id=new int[]{R.drawable.vintage_pic_small1,R.drawable.vintage_pic_small2,R.drawable.vintage_pic_small3,
			R.drawable.vintage_pic_small4,R.drawable.vintage_pic_small5,R.drawable.vintage_pic_small6,R.drawable.vintage_pic_small7,
			R.drawable.vintage_pic_small8,R.drawable.vintage_pic_small9,R.drawable.vintage_pic_small10,R.drawable.vintage_pic_small11,
			R.drawable.vintage_pic_small12,R.drawable.vintage_pic_small13};
	int[] vintage_large_img = new int[]{
			R.drawable.vintage_pic1,
			R.drawable.vintage_pic2,
			R.drawable.vintage_pic3,
			R.drawable.vintage_pic4,	
			R.drawable.vintage_pic5,
			R.drawable.vintage_pic6,
			R.drawable.vintage_pic7,
			R.drawable.vintage_pic8,
			R.drawable.vintage_pic9,
 			R.drawable.vintage_pic10,	
			R.drawable.vintage_pic11,
			R.drawable.vintage_pic12,
			R.drawable.vintage_pic13,};
	private FrameLayout image_view,facetuneBackgrndFram;
	private ImageView imgEdit, 
	imgShare,
	imgShapes,
	previewImage,
	color_btn;
	private TextView txtEdit, 
	txtShare,
	txtShapes;
	private int activeColor, deactiveColor;
	private RelativeLayout facetune_parent,facetune_imagescrn;
	/**
	 * originalBmp is the decoded photo and is never filtered; final_image is the shape screen's
	 * drawing cache captured for sharing; shapeBmp is the tinted shape bitmap currently set as
	 * background.
	 */
	private Bitmap originalBmp = null, final_image = null, shapeBmp;
	/**
	 * Bitmap on screen: originalBmp until an effect succeeds, then the filtered copy.
	 */
	private Bitmap applyEffects=null;
	private View shapeScreen = null;
	private String imagePath = null;
	/**
	 * galleryshow true makes share capture the shape screen, false makes it save applyEffects
	 * alone.
	 */
	private boolean iscolorfill = false, galleryshow;

	 /**
	  * Set only when an effect is applied while shapes mode is on; it gates recycling of the
	  * previous overlay bitmap.
	  */
	 private Boolean isEffectApplied=false;
	 private Boolean isShapesEnabled=false;
		private GPUImage mGPUImage;
		private GPUImageFilter mFilter;
	LinearLayout layoutContainer;
	Animation animation;
	/**
	 * While true, onClick drops every click, so the mode buttons cannot act behind the open ad
	 * popup.
	 */
	private boolean IsNativeAdVisible = false;
	ImageView popUpImageView;
	private LinearLayout requestPopup;
	boolean isNativeAdLoaded;
	private UnifiedNativeAd loadedNativeAd;
	/**
	 * Request code for the share screen; its result triggers the interstitial.
	 */
	private int INTERSTITIAL_AD_RESULT = 700;
	AdRequest adRequest;
	private InterstitialAd interstitial;
	/**
	 * Static, so the last chosen overlay drawable outlives the instance; -1 means none, and
	 * onCreate resets it.
	 */
	public static int overlayid = -1;

	/**
	 * Debounce flag: set on a share and cleared 1000 ms later, so a quick double tap shares once.
	 */
	private boolean isClicked = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shapes_activity);
		
		appliedShapeId = R.drawable.genda;
		// No overlay is applied to a newly opened photo.
		overlayid = -1;
		// Screen width
				DisplayMetrics displaymetrics = new DisplayMetrics();
				ShapesActivity.this.getWindowManager().getDefaultDisplay()
						.getMetrics(displaymetrics);
				widthPixel = displaymetrics.widthPixels;
				MaxResolution = widthPixel;
				// Screen width capped at 550, e.g. 1080 px gives 550 and 480 px stays 480. The photo
				// is decoded at most this wide or tall.
				if (MaxResolution > 550) {
					MaxResolution = 550;
				}
					// get the selected photo path
				imagePath = getIntent().getStringExtra("imagePath");
				// Two-pass decode: the first pass only reads dimensions, then inSampleSize is the
				// ceiling of the longer side over MaxResolution, e.g. a 4000x3000 photo with cap
				// 550 gives (4000+549)/550 = 8 and decodes about 500x375, while a photo no larger
				// than the cap gives 1.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath, options);
				options.inSampleSize = (Math.max(options.outWidth, options.outHeight) + MaxResolution - 1) / MaxResolution;
				options.inJustDecodeBounds = false;
				originalBmp = BitmapFactory.decodeFile(imagePath, options);
				mGPUImage = new GPUImage(this);
				// applyEffects starts as the same object as originalBmp, not a copy.
				applyEffects=originalBmp;
				
				facetune_parent = findViewById(R.id.facetuneshapeparentLayout);
				facetuneBackgrndFram = findViewById(R.id.facetuneshapes_background);
				
				color_btn = findViewById(R.id.factune_shapes_color);
				facetune_imagescrn = findViewById(R.id.facetune_shape_screen);
				image_view = findViewById(R.id.facetuneimg_frame);
				shapes_gallery=findViewById(R.id.factuneshapeslayout);
				effects_gallery=findViewById(R.id.vintage_gallery);
				txt_shape = findViewById(R.id.txt_shapesEdit);
				txt_editShare = findViewById(R.id.txt_editShare);
				// Looks up the same id as facetune_imagescrn, scoped to facetune_parent; save()
				// captures this view.
				shapeScreen = facetune_parent.findViewById(R.id.facetune_shape_screen);
				scrollLayout = findViewById(R.id.scrollLayout);
				// The strip area stays hidden until a mode button is tapped.
				scrollLayout.setVisibility(View.GONE);
			
				facetune_share = findViewById(R.id.facetune_share);
				facetune_share.setOnClickListener(this);
				facetune_edit = findViewById(R.id.facetune_edit);
				facetune_edit.setOnClickListener(this);
				shapesEdit = findViewById(R.id.shapesEdit);
				shapesEdit.setOnClickListener(this);
				
				previewImage=findViewById(R.id.previewImage);
				previewImage.setImageBitmap(originalBmp);
				facetune_imagescrn.setVisibility(View.GONE);
				init();
				admobNativeAdinit();
				// This one request object is reused for every interstitial load in shareImage.
				adRequest = new AdRequest.Builder().build();
				interstitial = new InterstitialAd(this);
				interstitial.setAdUnitId(AppUtils.INTERSTITIAL_AD_ID4);
				Typeface typeFace = Typeface.createFromAsset(getAssets(),
						AppUtils.FONT_STYLE);
				
				txt_shape.setTypeface(typeFace);
				txt_editShare.setTypeface(typeFace);
					color_btn.setOnClickListener(this);
				setIcon_facetune();
				setIcon_Vintage();
				// The shape screen's height is set to the screen width and the screen is centered
				// in its parent.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) facetune_imagescrn
						.getLayoutParams();
				params.height = widthPixel;
				params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
				facetune_imagescrn.setLayoutParams(params);
				
				// A failed decode leaves originalBmp null; the activity then shows a toast and
				// finishes.
				if(originalBmp != null)
				{
					SandboxView view = new SandboxView(this,applyEffects);
					image_view.addView(view);
				}
				else
				{
					Toast.makeText(getApplicationContext(),"unsupported image file", Toast.LENGTH_SHORT).show();
					finish();
				}
		
	}
	
	/**
	 * Initializes the ads SDK, prepares the pulsing popup button that advertises a loaded native
	 * ad, and starts the first load. The popup image gets 1.2 times the shape drawable's width for
	 * both sides, e.g. a 100 px wide drawable gives 120x120.
	 */
	private void admobNativeAdinit() {
		
		MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
		requestPopup = findViewById(R.id.popupButton);
		layoutContainer = findViewById(R.id.layoutContainer);

		animation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.scale);
	
		popUpImageView = findViewById(R.id.popUpImageView);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		Bitmap bitmap = BitmapFactory.decodeResource(
				getResources(), R.drawable.shape);
		params.width = (int) (1.2f * bitmap.getWidth());
		params.height = (int) (1.2f * bitmap.getWidth());
		popUpImageView.setLayoutParams(params);

		layoutContainer.setVisibility(View.INVISIBLE);
		requestPopup.setOnClickListener(this);
		// Infinite repeat keeps the button pulsing until a tap cancels and resets the animation.
		animation.setRepeatCount(Animation.INFINITE);
		refreshAdPopUP();
	}
	/**
	 * Returns true when any network reports CONNECTED; a missing service, a null list or any
	 * exception yields false.
	 */
	public boolean isConnectedToInternet() {
		boolean value = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo netInfo[] = cm.getAllNetworkInfo();
				if (netInfo != null) {
					for (int i = 0; i < netInfo.length; i++) {
						if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
							value = true;
							break;
						}
					}
				}
			}

		} catch (Exception e) {
			value = false;
		}
		return value;
	}
	/**
	 * Requests one native ad, only when online; offline it does nothing until called again from
	 * the close button or the back key. On success the ad is stored, its icon shown on the popup
	 * button and the button revealed; on failure the request is issued again at once, so retries
	 * continue while loads fail and a connection is reported.
	 */
	private void refreshAdPopUP() {
		if (isConnectedToInternet()) {
			AdLoader.Builder builder = new AdLoader.Builder(this,
					"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

			builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

				@Override
				public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {

					isNativeAdLoaded = true;

					// The icon falls back to the bundled ad drawable when the ad has none or the
					// cast throws; an icon whose drawable is null leaves bitmap null.
					Bitmap bitmap = null;
					try {

						if (ad.getIcon() != null) {

							if (ad.getIcon().getDrawable() != null)
								bitmap = ((BitmapDrawable) ad.getIcon()
										.getDrawable()).getBitmap();

						} else {
							bitmap = BitmapFactory.decodeResource(
									ShapesActivity.this.getResources(),
									R.drawable.ic_action_ads);
						}
					} catch (Exception e) {
						bitmap = BitmapFactory.decodeResource(
								ShapesActivity.this.getResources(),
								R.drawable.ic_action_ads);
					}

					popUpImageView.setImageBitmap(bitmap);
					loadedNativeAd = ad;
					requestPopup.setVisibility(View.VISIBLE);
					requestPopup.setEnabled(true);
					requestPopup.startAnimation(animation);
				}
			});

			// Video ads start muted.
			VideoOptions videoOptions = new VideoOptions.Builder()
					.setStartMuted(true).build();

			NativeAdOptions adOptions = new NativeAdOptions.Builder()
					.setVideoOptions(videoOptions).build();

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
	/**
	 * Builds the effect thumbnail strip; each thumbnail's view id is set to its index, which the
	 * click listener uses to look up the overlay drawable.
	 */
	private void setIcon_Vintage()
	{
		
		
		for(int i=0;i<vintage_id.length;i++)
		{
			View view = ShapesActivity.this.getLayoutInflater().inflate(R.layout.pic_lookup_layout, null);
			final ImageView imageView= view.findViewById(R.id.lookup_img);
			imageView.setId(i);
			imageView.setImageResource(vintage_id[i]);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			effects_gallery.addView(view);
			imageView.setOnClickListener(new OnClickListener() {

				
				@Override
				public void onClick(View v) {
					
					// Tapping the active overlay again does nothing.
					if(overlayid==vintage_large_img[imageView.getId()]){
		        		return;
		        	}
		        	overlayid = vintage_large_img[imageView.getId()];
					// Restarting from originalBmp keeps effects from stacking: each choice filters
					// the untouched photo.
					applyEffects = originalBmp;
					
		        	// The overlay bitmap held by GPUImageFilterTools is freed before a new one is
		        	// built, but only once an effect has been applied in shapes mode.
		        	if(isEffectApplied){
		        		if(GPUImageFilterTools.overlayBmp!=null && !GPUImageFilterTools.overlayBmp.isRecycled()) {
		        			GPUImageFilterTools.overlayBmp.recycle();
		        			GPUImageFilterTools.overlayBmp=null;
		        			System.gc();
		        		}
		        	}
					// Passes effect id 24 to GPUImageFilterTools, whose callback installs a filter
					// through switchFilterTo; the render on the next step uses whatever filter
					// mGPUImage holds at that point.
					Image_effect(24);			
					
					try{
							applyEffects =  mGPUImage.getBitmapWithFilterApplied(applyEffects);
							// In shapes mode the photo lives in a SandboxView, so a new one
							// replaces the old; otherwise only the plain preview is updated.
							if(isShapesEnabled){
								image_view.removeAllViews();
								SandboxView view = new SandboxView(ShapesActivity.this,applyEffects);
								image_view.addView(view);
								
								isEffectApplied=true;
							}
							else{
								previewImage.setImageBitmap(applyEffects);
							}
					}
					catch(NullPointerException e){
							// Every failure resets overlayid so the same thumbnail can be tapped
							// again; null pointer and out-of-memory failures also reload
							// originalBmp into GPUImage.
							mGPUImage.setImage(originalBmp);
							overlayid = -1;
					}
					catch(OutOfMemoryError e){
						mGPUImage.setImage(originalBmp);
						System.gc();
						overlayid = -1;
					} 
					catch(Exception e){
						overlayid = -1;
					}
				}
			});
		}
	}
	
	/**
	 * Asks GPUImageFilterTools for the filter of the given effect id and, in the callback,
	 * installs it and requests a render.
	 */
	protected void Image_effect(int id) {
		GPUImageFilterTools.Applyeffects(id,ShapesActivity.this,new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

			@Override
			public void onGpuImageFilterChosenListener(GPUImageFilter filter) {

				switchFilterTo(filter);
                   mGPUImage.requestRender();
				
			}

		});
	}

	/**
	 * Replaces the current filter whenever the new one is non-null; a null is accepted only while
	 * no filter is set, so it never replaces an existing filter.
	 */
	public void switchFilterTo(GPUImageFilter filter) {
		if (mFilter == null || (filter != null)) {
			mFilter = filter;
			mGPUImage.setFilter(mFilter);
			new GPUImageFilterTools.FilterAdjuster(
					mFilter);
		}

	}
	
	/**
	 * Caches the active and inactive tab colors and the tab icons and labels, setting the asset
	 * font on the labels; activeEdit, activeShapes and activeShare rely on these fields.
	 */
	private void init() {
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				AppUtils.FONT_STYLE);
		activeColor = getResources().getColor(R.color.drawable_active);
		deactiveColor = getResources().getColor(R.color.drawable_deactive);
		imgEdit = this.findViewById(R.id.img_edit);
		imgShare = this.findViewById(R.id.img_share);
		imgShapes = this.findViewById(R.id.img_shapesEdit);
		txtEdit = this.findViewById(R.id.txt_edit);
		txtEdit.setTypeface(typeFace);
		txtShare = this.findViewById(R.id.txt_share);
		txtShare.setTypeface(typeFace);
		txtShapes = this.findViewById(R.id.txt_shapesEdit);
		txtShapes.setTypeface(typeFace);
	}
	/**
	 * Opens a color picker starting at green; OK turns color fill on for this and later shape
	 * choices and tints the current shape at once, while Cancel changes nothing.
	 */
	private void colorpicker() {
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, Color.GREEN,
				new AmbilWarnaDialog.OnAmbilWarnaListener() {

					@Override
					public void onCancel(AmbilWarnaDialog dialog) {

					}

					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						iscolorfill = true;
						fillcolor = color;
						setbackgroundtoshapes(color);
					}
				});
		dialog.show();

	}
	@Override
	public void onClick(View v) {
		// The popup's own close button has a separate listener, so it still works while these
		// clicks are dropped.
		if (IsNativeAdVisible) {
			return;
		}
		switch (v.getId()) {
		case R.id.facetune_edit:
			activeEdit();
			// Edit after shapes mode keeps the shape screen visible, so the effect lands over the
			// shape and share still captures the screen; before shapes mode only the plain preview
			// is shown.
			if(isShapesEnabled){
				galleryshow = true;
			color_btn.setVisibility(View.GONE);
			facetune_imagescrn.setVisibility(View.VISIBLE);
			shapes_gallery.setVisibility(View.GONE);
			scrollLayout.setVisibility(View.VISIBLE);
			effects_gallery.setVisibility(View.VISIBLE);
			previewImage.setVisibility(View.GONE);
			}else{
				galleryshow=false;
				color_btn.setVisibility(View.GONE);
				facetune_imagescrn.setVisibility(View.GONE);
				shapes_gallery.setVisibility(View.GONE);
				scrollLayout.setVisibility(View.VISIBLE);
				effects_gallery.setVisibility(View.VISIBLE);
				previewImage.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.factune_shapes_color:
			colorpicker();
			break;
		case R.id.facetune_share:
			activeShare();
			// Shapes path captures the screen into final_image and saves it, the other path saves
			// applyEffects; either way the file is written before the debounce check, so a second
			// tap within the second saves but does not share.
			if(galleryshow){
			save();
			imagePath = saveBitmap(final_image);
			if (isClicked)
				return;
			isClicked = true;
			v.postDelayed(new Runnable() {

				@Override
				public void run() {
					isClicked = false;
				}
			}, 1000);
			shareImage(imagePath);
			}else{
				imagePath = saveBitmap(applyEffects);
				if (isClicked)
					return;
				isClicked = true;
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						isClicked = false;
					}
				}, 1000);
				shareImage(imagePath);
			}
			break;
		case R.id.popupButton:
			requestPopup.clearAnimation();
			animation.cancel();
			animation.reset();

			requestPopup.setVisibility(View.INVISIBLE);
			requestPopup.setEnabled(false);
			layoutContainer.setVisibility(View.VISIBLE);
			IsNativeAdVisible = true;

			// The ad view is built only if a native ad has arrived; otherwise the container opens
			// empty and clicks stay blocked until back is pressed.
			if (layoutContainer.getVisibility() == View.VISIBLE) {
				if (isNativeAdLoaded) {

					UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
							.inflate(R.layout.ad_unified, null);

					populateUnifiedNativeAdView(loadedNativeAd, adView);
					layoutContainer.removeAllViews();
					layoutContainer.addView(adView);
				}
			}
			break;
		case R.id.shapesEdit:
			activeShapes();
			// Rebuilding the SandboxView from applyEffects shows the latest effect over the shape.
			if(applyEffects!=null){
				image_view.removeAllViews();
				SandboxView view = new SandboxView(this,applyEffects);
				image_view.addView(view);
			}
			galleryshow=true;
			// Nothing in this class sets isShapesEnabled back to false, so shapes mode lasts for
			// the rest of the activity.
			isShapesEnabled=true;
			color_btn.setVisibility(View.VISIBLE);
			facetune_imagescrn.setVisibility(View.VISIBLE);
			scrollLayout.setVisibility(View.VISIBLE);
			shapes_gallery.setVisibility(View.VISIBLE);
			effects_gallery.setVisibility(View.GONE);
			previewImage.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}
	/**
	 * Fills the inflated ad layout: video ads show the media view, others the first image, both at
	 * a third of the screen height, e.g. 1920 px gives 640 px. Headline, body, call-to-action and
	 * icon views are registered and filled, and setNativeAd comes last, after every asset view is
	 * registered.
	 */
	public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd,
			UnifiedNativeAdView adView) {
		VideoController vc = nativeAd.getVideoController();

		vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
					@Override
					public void onVideoEnd() {
						super.onVideoEnd();
					}
				});
		int height = getResources().getDisplayMetrics().heightPixels;
		MediaView mediaView = adView
				.findViewById(R.id.popup_appinstall_image);
		ViewGroup.LayoutParams params = mediaView.getLayoutParams();

		params.height = (int) (1.0f * height / 3);
		ImageView contentImage = adView
				.findViewById(R.id.popup_content_image);
		ViewGroup.LayoutParams imageParams = contentImage
				.getLayoutParams();
		imageParams.height = params.height;
		// Show the media view for video ads, otherwise the first ad image.
		if (vc.hasVideoContent()) {
			mediaView.setLayoutParams(params);
			adView.setMediaView(mediaView);
			contentImage.setVisibility(View.GONE);
		} else {
			contentImage.setLayoutParams(imageParams);
			adView.setImageView(contentImage);
			mediaView.setVisibility(View.GONE);

			List<NativeAd.Image> images = nativeAd.getImages();
			// An ad without images leaves the image view empty.
			if (images.size() > 0)
				contentImage.setImageDrawable(images.get(0).getDrawable());
		}
		// Set other ad assets.
		adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
		adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
		adView.setCallToActionView(adView
				.findViewById(R.id.popup_appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
		// Close button hides the popup and loads a new ad.
		adView.findViewById(R.id.close_ad_popup).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						layoutContainer.removeAllViews();
						layoutContainer.setVisibility(View.GONE);
						IsNativeAdVisible = false;
						refreshAdPopUP();
					}
				});
		// Populate the ad view with the ad assets.
		((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAd.getBody());
		((Button) adView.getCallToActionView()).setText(nativeAd
				.getCallToAction());
		if (nativeAd.getIcon() == null) {
			adView.getIconView().setVisibility(View.GONE);
		} else {
			((ImageView) adView.getIconView()).setImageDrawable(nativeAd
					.getIcon().getDrawable());
			adView.getIconView().setVisibility(View.VISIBLE);
		}
		// Assign native ad object to the native view.
		adView.setNativeAd(nativeAd);
	}
	
	/**
	 * For an existing file, starts loading the interstitial and opens the share screen with the
	 * file Uri and ad unit extras; a missing file only shows a toast.
	 */
	private void shareImage(String path) {
		File f = new File(path);
		if(f.exists())
		{
			interstitial.loadAd(adRequest);
			Uri uri = Uri.fromFile(f);

			Intent intent = new Intent(this, Photoshare.class);
			intent.setData(uri);
			intent.putExtra("NativeAdId", AppUtils.NATIVE_AD_ID2);
			intent.putExtra("AdmobAdId", "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");
			 startActivityForResult(intent,INTERSTITIAL_AD_RESULT);
		}
		else{
			Toast.makeText(getApplicationContext(),"Please try again.", Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * Each tab helper tints one icon and label with activeColor and the other two with
	 * deactiveColor.
	 */
	private void activeShapes() {
		imgShapes.setColorFilter(activeColor);
		txtShapes.setTextColor(activeColor);
		imgEdit.setColorFilter(deactiveColor);
		txtEdit.setTextColor(deactiveColor);
		imgShare.setColorFilter(deactiveColor);
		txtShare.setTextColor(deactiveColor);
	}

	private void activeEdit() {
		imgShapes.setColorFilter(deactiveColor);
		txtShapes.setTextColor(deactiveColor);
		imgEdit.setColorFilter(activeColor);
		txtEdit.setTextColor(activeColor);
		imgShare.setColorFilter(deactiveColor);
		txtShare.setTextColor(deactiveColor);
	}

	private void activeShare() {
		imgShapes.setColorFilter(deactiveColor);
		txtShapes.setTextColor(deactiveColor);
		imgEdit.setColorFilter(deactiveColor);
		txtEdit.setTextColor(deactiveColor);
		imgShare.setColorFilter(activeColor);
		txtShare.setTextColor(activeColor);
	}
	/**
	 * Back first closes an open ad popup and requests a fresh ad; only with no popup open does it
	 * leave the activity.
	 */
	@Override
	public void onBackPressed() {
		if (layoutContainer.getVisibility() == View.VISIBLE) {
			refreshAdPopUP();
			layoutContainer.removeAllViews();
			layoutContainer.setVisibility(View.GONE);
			IsNativeAdVisible = false;
		} else {
		
	super.onBackPressed();
		}
	}

	/**
	 * Builds the shape thumbnail strip; each thumbnail's id is its index into facetune_shapes_img.
	 */
	private void setIcon_facetune(){
		for(int i=0;i<facetune_shapes_id.length;i++){
			View view = ShapesActivity.this.getLayoutInflater().inflate(R.layout.gallery_images, null);
			final ImageView imageView= view.findViewById(R.id.gallery_img);
			imageView.setId(i);
			imageView.setImageResource(facetune_shapes_id[i]);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			shapes_gallery.addView(view);
			imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the current shape does nothing; since appliedShapeId starts at
					// genda, the first thumbnail does nothing until another shape is picked.
					if(appliedShapeId==facetune_shapes_img[imageView.getId()]){
						return;
					}
					appliedShapeId = facetune_shapes_img[imageView.getId()];
					// With a picked color the new shape is tinted; otherwise its raw drawable
					// becomes the background.
					if (iscolorfill) {
						setbackgroundtoshapes(fillcolor);
					}

					else {
						facetuneBackgrndFram
								.setBackgroundResource(appliedShapeId);
					}
				
					facetuneBackgrndFram.invalidate();
				}
			});
		}
	}
	/**
	 * Tints the current shape drawable with one color. LightingColorFilter with multiply 0 and add
	 * colour sets each pixel's red, green and blue to the colour's and keeps alpha, e.g. with
	 * colour 0xFFFF0000 an opaque grey pixel 0xFF808080 becomes 0xFFFF0000 and a transparent pixel
	 * stays transparent, so the silhouette becomes a solid fill.
	 */
	private void setbackgroundtoshapes(int colour){
		// The previous tinted bitmap is kept so it is recycled only after the new one has replaced
		// it as background.
		Bitmap shapesForeground = shapeBmp;
		LightingColorFilter lightingColorFilter = new LightingColorFilter(
				0x00000000, colour);
		Paint p = new Paint();
		p.setColorFilter(lightingColorFilter);
		try {
			// The decoded resource is copied as mutable ARGB_8888 because a Canvas needs a mutable
			// bitmap; it is then drawn onto itself through the filter.
			shapeBmp = BitmapFactory
					.decodeResource(getResources(),
							appliedShapeId).copy(
					Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(shapeBmp);

			canvas.drawBitmap(shapeBmp, 0, 0, p);

			facetuneBackgrndFram.setBackgroundDrawable(new BitmapDrawable(
					shapeBmp));
			if (shapesForeground != null && !shapesForeground.isRecycled()) {

				shapesForeground.recycle();
				System.gc();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the share screen returns (request code 700, or 700 as result code), the
		// interstitial is shown if it finished loading.
		if(requestCode==INTERSTITIAL_AD_RESULT||resultCode==INTERSTITIAL_AD_RESULT){
			if(interstitial.isLoaded())
			interstitial.show();
		}
	}
	
	/**
	 * Writes the bitmap as PNG into AppUtils.FOLDER_NAME, named by the current time in seconds,
	 * and asks the media scanner to index it. The folder path is joined to the name directly, so
	 * it must end with a separator. Two saves in the same second share a name, so the later one
	 * replaces the earlier file. The path is stored in imagePath and returned even when writing
	 * fails.
	 */
	public String saveBitmap(Bitmap bitmap) {
		String mFolderPath = AppUtils.FOLDER_NAME;
		File folder = new File(mFolderPath);
		folder.mkdirs();
		
		try {
			imagePath = mFolderPath + System.currentTimeMillis() / 1000 + ".png";
			File file = new File(imagePath);

			if (!file.exists()) {
				try {
					file.createNewFile();

				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				file.delete();
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			FileOutputStream fOut = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fOut);
			try {
				// PNG is lossless, so quality 100 has no effect; a null bitmap throws here and
				// leaves an empty file behind.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
				
			} catch (NullPointerException e) {
				
			} finally {
				bos.close();
			}
			
			MediaScannerConnection.scanFile(this,
					new String[] { file.toString() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
						
						}
					});
		} catch (FileNotFoundException e) {
		
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imagePath;
	}

	/**
	 * Recycles the bitmaps this activity decoded, tinted or captured.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (final_image != null && !final_image.isRecycled()) {
			final_image.recycle();
			final_image = null;
			System.gc();
		}
		if (originalBmp != null && !originalBmp.isRecycled()) {
			originalBmp.recycle();
			originalBmp = null;
			System.gc();
		}
		if (shapeBmp != null && !shapeBmp.isRecycled()) {
			shapeBmp.recycle();
			shapeBmp = null;
			System.gc();
		}
		
	}

	/**
	 * Captures the shape screen as it is drawn now into final_image; destroying the old cache
	 * first makes getDrawingCache build a new bitmap from the current photo and shape background.
	 */
	private void save() {
		
		if (shapeScreen != null) {
			shapeScreen.destroyDrawingCache();
		}
		if (final_image != null && !final_image.isRecycled()) {

			final_image.recycle();
			final_image = null;
			System.gc();
		}

		shapeScreen.setDrawingCacheEnabled(true);
		final_image = shapeScreen.getDrawingCache();
		
	}
}
