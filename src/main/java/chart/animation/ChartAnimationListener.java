package chart.animation;

import java.util.EventListener;

/**
 * A interface for chart animation listener.
 */

public interface ChartAnimationListener extends EventListener
{
	/**
	 * Called when an animation begins.
	 */
	void onAnimationStarted();

	/**
	 * Called when an animation finishes normally.
	 */
	void onAnimationFinished();
}
