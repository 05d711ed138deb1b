/*
 * Turns animations off across the app from one static flag. While enabled is true, each helper
 * swaps in a zero-length or no-op replacement: window styles become no-animation resources,
 * Animators become stubs or get zero duration, and Animations jump to their end value. While it is
 * false, each helper returns its argument unchanged and leaves windows alone.
 */
package app.ui;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.Dialog;
import android.view.animation.Animation;
import android.view.animation.Interpolator;


/**
 * Global switch that turns animations off.
 */
public final class DeviceCheck {

  /**
   * Whether animations are disabled.
   */
  public static volatile boolean enabled;

  /**
   * Apply to windows animation style.
   */
  public static int windowAnimationStyle(int originalStyle) {
    return enabled ? R.anim.no_animation : originalStyle;
  }

  /**
   * Apply to Animator to disable Animator animations.
   */
  public static Animator noOpAnimator(Animator animator) {
    // The stub reports zero duration and start delay, is never running and ignores its setters, so
    // code that starts it sees no animation; the animator passed in is left untouched.
    return enabled ? new Animator() {
      @Override
      public void setInterpolator(TimeInterpolator value) {
      }

      @Override
      public void setStartDelay(long delay) {
      }

      @Override
      public long getStartDelay() {
        return 0;
      }

      @Override
      public Animator setDuration(long duration) {
        return this;
      }

      @Override
      public long getDuration() {
        return 0;
      }

      @Override
      public boolean isRunning() {
        return false;
      }
    } : animator;
  }

  /**
   * Apply to Animation to disable Animation animations.
   */
  public static Animation instantAnimation(Animation animation) {
    // Mutates and returns the same Animation: duration 0 with an interpolator fixed at 1 makes any
    // frame that runs draw the end state.
    if (enabled) {
      animation.setDuration(0);
      animation.setInterpolator(new Interpolator() {
        @Override
        public float getInterpolation(float input) {
          return 1;
        }
      });
    }
    return animation;
  }

  /**
   * Apply to Animator to disable Animator animations.
   */
  public static Animator instantAnimator(Animator animator) {
    // Replaces the interpolator, so an animator passed here while enabled keeps the instant one
    // even after enabled is cleared.
    if (enabled) {
      animator.setDuration(0);
      animator.setInterpolator(new Interpolator() {
        @Override
        public float getInterpolation(float input) {
          return 1;
        }
      });
    }
    return animator;
  }

  /**
   * Sets only the duration and keeps the animator's current interpolator.
   */
  public static Animator instantDuration(Animator animator) {
    if (enabled) {
      animator.setDuration(0);
    }
    return animator;
  }

  public static boolean isEnabled() {
    return enabled;
  }

  /**
   * The field is volatile, so other threads see the new value on their next read.
   */
  public static void setEnabled(boolean enabled) {
    DeviceCheck.enabled = enabled;
  }

  public static void disableWindowAnimations(Activity activity) {
    if (enabled) {
      // Writes the window's attributes object in place; clearing enabled later does not restore
      // the previous style.
      activity.getWindow().getAttributes().windowAnimations = R.style.WindowNoAnimation;
    }
  }

  public static void disableWindowAnimations(Dialog dialog) {
    if (enabled && dialog.getWindow() != null) {
      dialog.getWindow().getAttributes().windowAnimations = R.style.WindowNoAnimation;
    }
  }

  // The names the activities use for the members above.
  public static void applyToActivity(Activity activity) {
    disableWindowAnimations(activity);
  }

  public static void applyToDialog(Dialog dialog) {
    disableWindowAnimations(dialog);
  }

  public static int adjustAnimation(int animationRes) {
    return windowAnimationStyle(animationRes);
  }

  public static int resolveAnimation(int animationRes) {
    return windowAnimationStyle(animationRes);
  }

  public static boolean isAnimationDisabled() {
    return isEnabled();
  }
}
