package app.imageutil;

import android.animation.AnimatorListenerAdapter;

/** An animator listener whose callbacks do nothing until overridden (see AnimatorListenerAdapter). */
public abstract class AnimationListener extends AnimatorListenerAdapter {
}
