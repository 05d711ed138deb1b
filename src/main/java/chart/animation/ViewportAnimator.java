/*
 * Moves a chart's current viewport from a start Viewport to an end Viewport over 300 ms, driven by
 * a single reused 0-to-1 ValueAnimator. Each frame, onAnimationUpdate linearly interpolates the
 * four edges into tempViewport and passes it to the chart. When the animator ends, the exact end
 * viewport is applied and the listener is notified.
 */
package chart.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;

import lecho.lib.hellocharts.view.Chart;

import lecho.lib.hellocharts.model.Viewport;

/**
 * A class for view port animation.
 */
@SuppressLint({"NewApi"})
public class ViewportAnimator
		implements ViewportAnimation,
		Animator.AnimatorListener,
		ValueAnimator.AnimatorUpdateListener {
	// Start and end are copied in startAnimation, so later changes to the caller's viewports do not
	// affect a running animation.
	public Viewport startViewport = new Viewport();
	public Viewport endViewport = new Viewport();
	// Reused on every frame to avoid allocation, so the chart receives the same object each time
	// with new edge values.
	public Viewport tempViewport = new Viewport();
	// Never null, because the setter replaces null with a NoOpAnimationListener, so the callbacks
	// call it without checks.
	public ChartAnimationListener listener = new NoOpAnimationListener();

	public ValueAnimator animator;
	public final Chart updateTarget;

	public ViewportAnimator(Chart updateTarget) {
		this.updateTarget = updateTarget;
		animator = ValueAnimator.ofFloat(0, 1);
		animator.addListener(this);
		animator.addUpdateListener(this);
		// startAnimation sets the duration back to 300 ms on every call, so a duration changed
		// directly on animator lasts only until the next start.
		animator.setDuration(300);
	}

	@Override
	public void setChartAnimationListener(ChartAnimationListener listener) {
		if (listener == null) {
			this.listener = new NoOpAnimationListener();
		} else {
			this.listener = listener;
		}
	}

	@Override
	public void cancelAnimation() {
		// ValueAnimator calls onAnimationEnd after cancel, so a cancelled animation still jumps to
		// endViewport and reports finished.
		animator.cancel();
	}

	@Override
	public void startAnimation(Viewport start, Viewport end) {
		startViewport.set(start);
		endViewport.set(end);
		animator.setDuration(300L);
		animator.start();
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// Applies the exact target so the chart ends precisely on endViewport, whatever fraction
		// the last update frame had.
		updateTarget.setCurrentViewport(endViewport);
		listener.onAnimationFinished();
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
		listener.onAnimationStarted();
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		float scale = animation.getAnimatedFraction();
		// Each edge is start + fraction * (end - start). For example, left going from 0 to 10 at
		// fraction 0.25 gives 2.5.
		tempViewport.set(
				startViewport.left + scale * (endViewport.left - startViewport.left),
				startViewport.top + scale * (endViewport.top - startViewport.top),
				startViewport.right + scale * (endViewport.right - startViewport.right),
				startViewport.bottom + scale * (endViewport.bottom - startViewport.bottom));
		updateTarget.setCurrentViewport(tempViewport);
	}
}
