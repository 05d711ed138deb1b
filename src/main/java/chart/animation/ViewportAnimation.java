/*
 * Contract for animating a chart between two Viewports, with cancel and a listener for start and
 * finish.
 */
package chart.animation;

import lecho.lib.hellocharts.model.Viewport;

/**
 * A interface of viewport animation.
 */

public interface ViewportAnimation
{
	void cancelAnimation();

	void startAnimation(Viewport start, Viewport end);

	void setChartAnimationListener(ChartAnimationListener listener);
}
