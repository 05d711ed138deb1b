package chart.animation;

import lecho.lib.hellocharts.model.Viewport;

/**
 * A interface of viewport animation.
 */

public interface ViewportAnimation
{
	/**
	 * Stops any running viewport animation.
	 */
	void stop();

	/**
	 * Animates the chart viewport from start to end.
	 */
	void animateTo(Viewport start, Viewport end);

	/**
	 * Passing null is expected to mean no listener.
	 */
	void setListener(ChartAnimationListener listener);
}
