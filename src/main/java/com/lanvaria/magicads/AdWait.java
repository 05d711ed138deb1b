/*
 * Holds a two-second loading dialog before one interstitial or app-open ad, then shows that ad
 * only if the ad is still usable. Both static factories build a wait and call start, which records
 * it as the single current wait, checks eligibility, shows a non-cancelable dialog and posts
 * itself on the owner's handler. When run fires, it checks eligibility again, closes the dialog
 * and shows the ad. Every path that does not reach the ad's show call goes through abort or the
 * catch blocks, which call the then callback's finish. A newer wait, or cancel from the same
 * activity, makes a pending run return without doing anything.
 */
package com.lanvaria.magicads;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.lang.ref.WeakReference;

/**
Shows a loading dialog for two seconds before a full-screen ad. */
public final class AdWait implements Runnable{
	
	/**
	 * The most recently started wait, shared by all instances: run does nothing unless it is still
	 * this one, and cancel can only reach this one.
	 */
	private static AdWait current;
	
	private final LocalAds owner;
	
	/**
	 * Held weakly so a pending wait does not keep a finished activity alive; close clears it.
	 */
	private final WeakReference<Activity> host;
	
	private InterstitialAd interstitial;
	
	private AppOpenAd launch;
	
	/**
	 * Continuation whose finish is called when the wait ends without showing an ad or when the
	 * show throws.
	 */
	private LocalAds.FullScreen then;
	
	private Dialog dialog;
	
	/**
	 * Copied once from the owner, on the SystemClock.elapsedRealtime clock in milliseconds,
	 * because eligible subtracts it from that clock.
	 */
	private final long loadedAt;
	
	/**
	 * Set by close so that abort and run each act at most once.
	 */
	private boolean finished;
	
	private AdWait(LocalAds owner, Activity host, 
		InterstitialAd interstitial, AppOpenAd launch, LocalAds.FullScreen then){
		this.owner = owner;
		this.host = new WeakReference<Activity>(host);
		this.interstitial = interstitial;
		this.launch = launch;
		this.then = then;
		this.loadedAt = interstitial != null ?
			owner.interTime : owner.openTime;
	}

	public static void interstitial(LocalAds owner, Activity host, 
		InterstitialAd loaded, LocalAds.FullScreen then){
		new AdWait(owner, host, loaded, null, then).start();
	}

	public static void appOpen(LocalAds owner, Activity host, 
		AppOpenAd loaded, LocalAds.FullScreen then){
		new AdWait(owner, host, null, loaded, then).start();
	}

	/**
	 * Only a wait started for this same activity is aborted, so a cancel coming from another
	 * screen leaves it pending.
	 */
	public static void cancel(Activity host){
		AdWait wait = current;
		if (wait != null && wait.host.get() == host) wait.abort();
	}

	/**
	 * Needs a live host that is the owner's resumed activity, with showing and allowed both true,
	 * then applies age limits. An interstitial must be under one hour old and an app-open ad under
	 * four hours, and an app-open ad is refused on a camera screen. Example: an ad loaded 90
	 * minutes ago has age 5400000, so an interstitial fails and an app-open ad passes; a negative
	 * age fails both.
	 */
	private boolean eligible(Activity host){
		if (!LocalAds.alive(host) || owner.resumed.get() != host
			|| !owner.showing || !owner.allowed()) return false;
		long age = SystemClock.elapsedRealtime() - loadedAt;
		if (interstitial != null) 
			return age >= 0 && age < 3600000;
		return launch != null && !LocalAds.isCamera(host)
			&& age >= 0 && age < 4 * 3600000;
	}
	
	private void start(){
		// Set before the checks so an earlier pending wait is displaced, and so close can reset it
		// when this wait aborts.
		current = this;
		try{
			Activity host = this.host.get();
			if (!eligible(host)){
				abort();
				return;
			}
			showDialog(host);
			// postDelayed returns false when the looper is exiting; the ad would then never show,
			// so the callback is finished right away.
			if (!owner.handler.postDelayed(this, 2000)) abort();
		}catch (RuntimeException e){
			Log.w("MagicLocalAds", "Ad wait could not start", e);
			abort();
		}
	}
	
	/**
	 * Example: density 2.75 and 24 gives round(66.0), which is 66 px.
	 */
	private static int dp(float density, int value){
		return Math.round(value * density);
	}
	
	private void showDialog(Activity host){
		Resources res = host.getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		float density = metrics.density;
		dialog = new Dialog(host);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		LinearLayout layout = new LinearLayout(host);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setBackground(host.getDrawable(
			R.drawable.bg_back_key_card));
		int padding = dp(density, 24);
		layout.setPadding(padding, padding, padding, padding);
		ProgressBar spinner = new ProgressBar(host, null, 
			android.R.attr.progressBarStyle);
		spinner.setIndeterminate(true);
		spinner.setIndeterminateTintList(ColorStateList.valueOf(
			0xFFF06C89));
		spinner.setImportantForAccessibility(
			View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		int size = dp(density, 32);
		layout.addView(spinner, 
			new LinearLayout.LayoutParams(size, size));
		TextView title = new TextView(host);
		title.setText("Loading ad");
		title.setTextSize(18.0f);
		title.setTextColor(0xFFA33150);
		title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		title.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams titleParams = 
			new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = dp(density, 16);
		layout.addView(title, titleParams);
		TextView message = new TextView(host);
		message.setText("Please wait a moment.");
		message.setTextSize(14.0f);
		message.setTextColor(0xFFA86476);
		message.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams messageParams = 
			new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		messageParams.topMargin = dp(density, 6);
		layout.addView(message, messageParams);
		dialog.setContentView(layout);
		dialog.setTitle("Loading ad. Please wait a moment.");
		Window window = dialog.getWindow();
		// Thrown so that the catch in start aborts and finishes the callback.
		if (window == null) throw new IllegalStateException(
			"Ad wait has no window");
		window.setBackgroundDrawable(
			new ColorDrawable(0));
		window.addFlags(WindowManager.LayoutParams
			.FLAG_DIM_BEHIND);
		window.setDimAmount(0.32f);
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(0);
		dialog.show();
		// The width is capped at 320 dp and keeps 24 dp free on each side. Example at density 2 on
		// a 720 px wide screen: min(640, 720 - 96) gives 624. The max(1, …) keeps the width
		// positive on very narrow windows.
		int width = Math.min(dp(density, 320), 
			metrics.widthPixels - dp(density, 48));
		window.setLayout(Math.max(1, width), 
			WindowManager.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Marks the wait finished, drops the pending post and every reference, then dismisses the
	 * dialog. It never calls the callback itself. It returns false only when dismiss threw, so run
	 * finishes the callback instead of showing the ad.
	 */
	private boolean close(){
		finished = true;
		owner.handler.removeCallbacks(this);
		if (current == this) current = null;
		Dialog closing = dialog;
		dialog = null;
		host.clear();
		interstitial = null;
		launch = null;
		then = null;
		if (closing != null){
			try{
				closing.dismiss();
			}catch (RuntimeException e){
				Log.w("MagicLocalAds", "Ad wait dismissal failed", e);
				return false;
			}
		}
		return true;
	}
	
	private void abort(){
		if (finished) return;
		// Captured first because close nulls then.
		LocalAds.FullScreen callback = then;
		close();
		callback.finish();
	}

	@Override
	public void run(){
		// Stale runs do nothing, whether cancelled or replaced by a newer wait.
		if (finished || current != this) return;
		Activity host = this.host.get();
		// Copied to locals because close nulls these fields before the ad is shown.
		InterstitialAd interstitial = this.interstitial;
		AppOpenAd launch = this.launch;
		LocalAds.FullScreen then = this.then;
		try{
			if (!eligible(host)){
				abort();
				return;
			}
			if (!close()){
				then.finish();
				return;
			}
			// After a successful show this method does not call then.finish.
			if (interstitial != null){
				interstitial.show(host);
			}else{ 
				launch.show(host);
			}
		}catch (RuntimeException e){
			Log.w("MagicLocalAds", "Ad show after wait failed", e);
			// The eligible path has already closed, so close runs only if the exception came
			// before that; the callback is finished either way.
			if (!finished) close();
			then.finish();
		}
	}

}
