package chart.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;

import lecho.lib.hellocharts.view.Chart;

/**
 * A class for animating number fractions.
 */
@SuppressLint({"NewApi"})
public class FractionAnimator
		implements AnimationSelectionCallback,
		Animator.AnimatorListener,
		ValueAnimator.AnimatorUpdateListener {
	// Plays a 0 to 1 fraction into the chart on every frame and calls animationDataFinished when the
	// animator ends.
	public final Chart updateTarget;
	public ValueAnimator animator;
	public ChartAnimationListener listener = new NoOpAnimationListener();

	public FractionAnimator(Chart updateTarget) {
		this.updateTarget = updateTarget;
		animator = ValueAnimator.ofFloat(0, 1);
		animator.addListener(this);
		animator.addUpdateListener(this);
	}

	@Override
	public void setChartAnimationListener(ChartAnimationListener listener) {
		// A null listener becomes a no-op, so callbacks never need null checks.
		if (listener == null) {
			this.listener = new NoOpAnimationListener();
		} else {
			this.listener = listener;
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	// ValueAnimator also calls onAnimationEnd after cancel, so the chart is finished and
	// onAnimationFinished is sent on cancel too.
	@Override
	public void onAnimationEnd(Animator animation) {
		this.updateTarget.animationDataFinished();
		this.listener.onAnimationFinished();
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
		this.listener.onAnimationStarted();
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		this.updateTarget.animationDataUpdate(animation.getAnimatedFraction());
	}
}
