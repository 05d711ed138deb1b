package chart.animation;

/**
 * A class for no operation animation listener.
 */

public class NoOpAnimationListener implements ChartAnimationListener
{

	/**
	 * Does nothing; used in place of a null listener.
	 */
	@Override
	public void onAnimationStarted()
	{

	}

	/**
	 * Does nothing.
	 */
	@Override
	public void onAnimationFinished()
	{

	}
}
