/*
 * Bottom-anchored adaptive banner inside a RelativeLayout, with the layout's bottom padding
 * enlarged so other content stays above it. On attach it records the original bottom padding once,
 * registers itself weakly with LocalAds.instance and marks itself active. loadBanner goes through
 * several gates (owner allowed and initialized, this activity resumed, camera permission granted,
 * positive width), then sizes an AdView to the inner width and adds it. onMeasure and onLayout
 * force the banner into the padding strip. clearBanner removes it and restores the recorded
 * padding. The banner, bannerWidth and bannerHeight fields are set and cleared together.
 */
package com.lanvaria.magicads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.lang.ref.WeakReference;

/**
Layout that reserves room for a banner ad at its bottom. */
public final class CameraAdRoot extends RelativeLayout{
	
	/**
	 * The banner currently added, or null.
	 */
	AdView banner;
	
	/**
	 * Inner width in pixels that the banner was sized for; when the width still matches, reloading
	 * is skipped.
	 */
	int bannerWidth;
	
	int bannerHeight;
	
	/**
	 * True from attach or resume until pause or detach; loadBanner does nothing while it is false.
	 */
	boolean active;
	
	boolean scheduled;
	
	/**
	 * Makes sure originalBottom is read only once, before any banner padding is added, so a later
	 * reattach keeps the first value.
	 */
	boolean captured;
	
	int originalBottom;
	
	public CameraAdRoot(Context context){
		super(context);
	}

	public CameraAdRoot(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public CameraAdRoot(Context context, AttributeSet attrs,
				int defStyle){
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		// The banner is laid out inside the bottom padding, which child clipping to padding would
		// hide.
		setClipToPadding(false);
		if (!captured){ 
			originalBottom = getPaddingBottom();
			captured = true;
		}
		LocalAds.install(getContext());
		if (LocalAds.instance != null){
			LocalAds.instance.camera = 
				new WeakReference<CameraAdRoot>(this);
		}
		active = true;
		scheduleBanner();
	}

	@Override
	protected void onDetachedFromWindow(){
		active = false;
		clearBanner();
		super.onDetachedFromWindow();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) scheduleBanner();
	}

	@Override
	protected void onSizeChanged(int width, int height, 
		int oldWidth, int oldHeight){
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		// The banner size depends only on width, so height changes are ignored.
		if (width != oldWidth) scheduleBanner();
	}

	void resumeBanner(){
		active = true;
		if (banner != null) banner.resume();
		scheduleBanner();
	}

	void pauseBanner(){
		active = false;
		if (banner != null) banner.pause();
	}
	
	void scheduleBanner(){}

	static final class LoadBanner implements Runnable{

		final CameraAdRoot root;
		
		LoadBanner(CameraAdRoot root){
			this.root = root;
		}

		@Override
		public void run(){
			root.loadBanner();
		}
		
	}
	
	/**
	 * If the owner forbids ads, any existing banner is removed. Other gates that fail simply
	 * return and leave the current state as it is.
	 */
	void loadBanner(){
		scheduled = false;
		LocalAds owner = LocalAds.instance;
		Activity activity = LocalAds.activity(getContext());
		if (owner != null && !owner.allowed()){
			clearBanner();
			return;
		}
		if (!active || !isAttachedToWindow() || owner == null
			|| !owner.initialized
			|| owner.resumed.get() != activity) return;
		if (getContext().checkSelfPermission(
			android.Manifest.permission.CAMERA)
			!= android.content.pm.PackageManager.PERMISSION_GRANTED)
			return;
		// Example: 1080 px wide with no side padding at density 3 gives dpWidth 360.
		int safeWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		if (safeWidth <= 0) return;
		if (banner != null && safeWidth == bannerWidth) return;
		clearBanner();
		float density = getResources().getDisplayMetrics().density;
		int dpWidth = Math.max(1, (int)(safeWidth / density));
		AdSize size = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), dpWidth);
		bannerWidth = safeWidth;
		// A non-positive height returns before any view or padding change.
		bannerHeight = size.getHeightInPixels(getContext());
		if (bannerHeight <= 0) return;
		AdView view = new AdView(getContext());
		banner = view;
		view.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		view.setAdSize(size);
		view.setAdListener(new BannerEvents(this, view));
		// Example: bannerHeight 150 at density 3 gives a 24 px gap, so with originalBottom 0 the
		// bottom padding becomes 174.
		int gap = Math.round(8 * density);
		setPadding(getPaddingLeft(), getPaddingTop(),
			getPaddingRight(), originalBottom + bannerHeight + gap);
		addView(view, new LayoutParams(safeWidth, bannerHeight));
		try{
			view.loadAd(new AdRequest.Builder().build());
		}catch (RuntimeException e){
			Log.w("MagicLocalAds", "Banner load failed", e);
			// A synchronous load failure removes the view and restores the padding.
			clearBanner();
		}
	}

	/**
	 * Only load failures are handled; the identity check stops a late failure from a replaced
	 * banner removing the newer one.
	 */
	static final class BannerEvents extends AdListener{

		final CameraAdRoot root;
		
		final AdView owner;
		
		BannerEvents(CameraAdRoot root, AdView owner){
			this.root = root;
			this.owner = owner;
		}
		
		@Override
		public void onAdFailedToLoad(LoadAdError error){
			Log.w("MagicLocalAds", "Banner load: " + error);
			if (root.banner == owner) root.clearBanner();
		}

	}

	/**
	 * Padding is restored only once originalBottom has been recorded, because before attach there
	 * is nothing to restore.
	 */
	void clearBanner(){
		AdView view = banner;
		banner = null;
		bannerWidth = 0;
		bannerHeight = 0;
		if (view != null){ 
			removeView(view);
			view.destroy();
		}
		if (captured){
			setPadding(getPaddingLeft(), getPaddingTop(),
				getPaddingRight(), originalBottom);
		}
	}
	
	@Override
	protected void onMeasure(int widthSpec, int heightSpec){
		super.onMeasure(widthSpec, heightSpec);
		if (banner != null){
			// The banner is measured at exactly the recorded size, whatever the RelativeLayout
			// rules gave it.
			banner.measure(
				MeasureSpec.makeMeasureSpec(bannerWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(bannerHeight, MeasureSpec.EXACTLY)
			);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top,
			int right, int bottom){
		super.onLayout(changed, left, top, right, bottom);
		if (banner != null){
			int childLeft = getPaddingLeft();
			// The banner's bottom edge sits originalBottom above the layout's bottom, and the gap
			// stays above the banner. Example: a height of 2000, originalBottom 0 and bannerHeight
			// 150 place it from 1850 to 2000.
			int childBottom = bottom - top - originalBottom;
			banner.layout(childLeft, childBottom - bannerHeight, 
				childLeft + bannerWidth, childBottom);
		}
	}

}
