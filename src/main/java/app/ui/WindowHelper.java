package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * General helpers related to Windows or Views
 */
public final class WindowHelper {

  /**
   * Show the given {@code activity} on lock screen and light up screen when it's coming.
   *
   * @param activity The activity appears in lock screen
   * @throws NullPointerException if {@code activity} is {@code null}
   */
  public static void showOnLockScreen(@NonNull Activity activity) {
    // Sets both the window flags and the Activity lock-screen calls; the Activity methods exist
    // only from API 27.
    setLockScreenFlags(activity.getWindow());
    activity.setShowWhenLocked(true);
    activity.setTurnScreenOn(true);
  }

  /**
   * Show the given {@code dialog} on lock screen and light up screen when it's coming.
   *
   * @param dialog The dialog appears in lock screen
   * @throws NullPointerException if {@code dialog} is {@code null}
   */
  public static void showOnLockScreen(@NonNull Dialog dialog) {
    // With an owner activity, the flags go on the activity's window rather than the dialog's own.
    final Activity activity = dialog.getOwnerActivity();
    if (activity != null) {
      showOnLockScreen(activity);
    } else {
      // Without an owner, only the dialog's window gets the flags.
      setLockScreenFlags(dialog.getWindow());
    }
  }

  /**
   * Set the flags of the given {@code window} to lock/turn on screen.
   *
   * @param window The window to apply flags to lock/turn on screen
   * @deprecated Uses deprecated window flags.
   */
  @SuppressWarnings("deprecation")
  @Deprecated
  public static void setLockScreenFlags(@Nullable Window window) {
    // A null window is ignored. FLAG_KEEP_SCREEN_ON stays in effect until it is cleared elsewhere.
    if (window != null) {
      window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
          | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
          | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
          | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }
  }

  /** Lets the dialog's window draw under a transparent status bar. */
  public static void setTransparentStatusBar(@NonNull Dialog dialog) {
    final Window window = dialog.getWindow();
    if (window != null) {
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Color.TRANSPARENT);
    }
  }
}
