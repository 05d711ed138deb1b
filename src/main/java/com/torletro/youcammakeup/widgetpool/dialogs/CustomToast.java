/*
 * Shows short message overlays as borderless dialogs that fade out on their own. ToastPresenter
 * keeps at most one current toast, builds ToastOptions from plain text or a string resource, and
 * hands them to the main thread, where showToast hides the previous toast and then calls makeToast
 * and show3. makeToast creates the dialog, inflates the toast layout, and wires touch-to-dismiss,
 * colour and alignment. show3 and hide post their work to the toast's handler: show3 schedules
 * hide after duration milliseconds, and hide fades the view over 300 ms before dismissing the
 * dialog.
 */
package com.torletro.youcammakeup.widgetpool.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ResourceUtils;

import app.context.PfCommon;

public class CustomToast {
    /**
     * Bound in the constructor to the Looper of the creating thread, so show3 and hide run their
     * dialog work on that thread, in posting order.
     */
    public Handler handler = null;

    public Dialog dialog = null;
    public View view = null;
    public int duration = 0;
    /**
     * Non-null only from the time show3 runs until the first hide that follows it; hide treats it
     * as the sign that the toast is still live.
     */
    public Runnable hideRunnable = null;

    public static final class ToastOptions {
        public final Activity activity;
        public final String message;
        public final int duration;
        public final boolean alignStart;
        public final boolean dismissOnTouch;

        public ToastOptions(final @NonNull ToastOptions.ToastOptionsBuilder builder) {
            activity = builder.activity;
            message = builder.message;
            duration = builder.duration;
            alignStart = builder.alignStart;
            dismissOnTouch = builder.dismissOnTouch;
        }

        public static class ToastOptionsBuilder {
            public final Activity activity;
            public final String message;
            public final int duration;
            public boolean alignStart;
            /**
             * Touch dismissal is on unless it is turned off, and alignStart defaults to false.
             */
            public boolean dismissOnTouch = true;

            public ToastOptionsBuilder(final @NonNull Activity activity, final @NonNull String message, final int duration) {
                this.activity = activity;
                this.message = message;
                this.duration = duration;
            }

            public ToastOptions.ToastOptionsBuilder setAlignStart(final boolean alignStart) {
                this.alignStart = alignStart;
                return this;
            }

            public ToastOptions.ToastOptionsBuilder setDismissOnTouch(final boolean dismissOnTouch) {
                this.dismissOnTouch = dismissOnTouch;
                return this;
            }

            public ToastOptions build() {
                return new ToastOptions(this);
            }
        }
    }

    /** Type of CameraCtrl's hint and lighting toast fields; nothing calls a member of it. */
    public interface Callback {
    }

    /** Type of CameraCtrl's toastListener field; nothing calls a member of it. */
    public interface Listener {
    }

    public static class ToastPresenter {
        public final int messageResId;
        public final int backgroundColor;
        /**
         * Holds the text that showResource resolves from messageResId; it is set once and reused
         * on later calls.
         */
        public String message = null;
        /**
         * The toast currently shown; each showToast hides it before replacing it.
         */
        public CustomToast toast = null;

        // By default, pink color
        public ToastPresenter() {
            backgroundColor = ResourceUtils.getColor3(R.color.alert_dialog_background_color_pink);
            messageResId = 0;
        }

        /**
         * Uses a distinct background color for {@link R.string#face_tattoo_maximum_pattern_warning_message} only.
         */
        public ToastPresenter(final int resId) {
            backgroundColor = (resId == R.string.face_tattoo_maximum_pattern_warning_message) ?
                    0xCC3A8CFF : ResourceUtils.getColor3(R.color.alert_dialog_background_color_pink);
            messageResId = resId;
        }

        /**
         * Clearing the reference keeps later calls from acting again on a toast that has already
         * been asked to hide.
         */
        public final void dismissCurrent() {
            if (null != toast) {
                toast.hide();
                toast = null;
            }
        }

        /**
         * Needs a thread with a Looper, because the new toast's Handler is created here; showAsync
         * is the path that moves this call to the main thread.
         */
        public final void showToast(final @NonNull CustomToast.ToastOptions options) {
            dismissCurrent();

            final String message = options.message;
            final Activity activity = options.activity;
            final int duration = options.duration;
            final boolean alignStart = options.alignStart;
            // Makes the same choice as the constructor, so the special colour applies to this
            // presenter's resource message even when the options carry some other text.
            final int bc = messageResId == R.string.face_tattoo_maximum_pattern_warning_message ?
                    0xCC3A8CFF : backgroundColor;
            toast = CustomToast.makeToast(activity, message, duration, alignStart, bc, options.dismissOnTouch);
            toast.show3();
        }

        public void showResource(final Activity activity, final int duration, final boolean alignStart) {
            dismissCurrent();

            // Resolve the message text from the resource id once
            if (messageResId > 0 && message == null) {
                message = activity.getResources().getString(messageResId);
            }
            showText(activity, message, duration, alignStart);
        }

        public void showText(final Activity activity, final String message, final int duration, final boolean alignStart) {
            showAsync(new ToastOptions
                    .ToastOptionsBuilder(activity, message, duration)
                    .setAlignStart(alignStart)
                    .setDismissOnTouch(true)
                    .build());
        }

        public void showAsync(final @NonNull CustomToast.ToastOptions options) {
            PfCommon.runOnMainThread(() -> showToast(options));
        }
    }

    public CustomToast() {
        handler = new Handler();
    }

    /**
     * Builds the toast but does not show it; createDialog runs before setContentView because it
     * requests the no-title feature, which has to come first.
     */
    public static CustomToast makeToast(final Activity activity, final CharSequence text, final int duration,
                             final boolean alignStart, final int backgroundColor, boolean dismissOnTouch) {
        final CustomToast toast = new CustomToast();
        toast.duration = duration;
        toast.dialog = createDialog(activity);

        final View v = LayoutInflater.from(activity).inflate(R.layout.simple_custom_toast, null);
        if (dismissOnTouch) {
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning true consumes the touch after starting the hide.
                    toast.hide();
                    return true;
                }
            });
        }
        // White keeps the layout's own background; any other ARGB value, such as 0xCC3A8CFF from
        // the presenter, replaces it.
        if (backgroundColor != Color.WHITE) {
            v.findViewById(R.id.dialog_background).setBackgroundColor(backgroundColor);
        }
        final TextView tv = (TextView) v.findViewById(R.id.hintTextView);
        tv.setText(text);
        if (alignStart) {
            tv.setGravity(Gravity.LEFT);
        }

        toast.view = v;
        toast.dialog.setContentView(v);

        return toast;
    }

    public static Dialog createDialog(final Activity activity) {
        final Window window = activity.getWindow();
        final boolean isFullScreen = isFullScreen(window);

        // The dialog style follows whether the host window has FLAG_FULLSCREEN set.
        int style = isFullScreen ? R.style.FullScreenWindow : R.style.NonFullScreenWindow;

        Dialog dialog = new Dialog(activity, style) {
            @Override
            public void dismiss() {
                super.dismiss();
            }
        };

        Window win = dialog.getWindow();
        if (win != null) {
            win.requestFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background means only the inflated layout's own background is
            // seen.
            win.setBackgroundDrawableResource(android.R.color.transparent);
        }

        return dialog;
    }

    public static boolean isFullScreen(final Window window) {
        // A bit test on the window's layout flags; other flags set alongside it do not change the
        // result.
        return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0;
    }

    /**
     * Posted rather than run directly, so it queues after a pending show3. A hide that runs before
     * show3's post has executed finds hideRunnable null and does nothing, and the toast then hides
     * itself after its duration. Every call after the first hide is ignored in the same way.
     */
    public void hide() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (hideRunnable != null) {
                    handler.removeCallbacks(hideRunnable);
                    hideRunnable = null;

                    // When the dialog is no longer showing, the toast is only unscheduled, with no
                    // fade and no dismiss.
                    if (dialog.isShowing()) {
                        Animation anim = new AlphaAnimation(1.0f, 0.0f);

                        anim.setDuration(300);
                        view.setAnimation(anim);
                        view.startAnimation(anim);

                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Dismissal waits for the 300 ms fade to end, and the dialog field
                                // is cleared only after that.
                                dialog.dismiss();
                                dialog = null;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                }
            }
        });
    }

    public void show3() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.show();

                hideRunnable = new Runnable() {
                    public void run() {
                        hide();
                    }
                };
                // duration is in milliseconds; for example, 2000 hides the toast two seconds after
                // the dialog appears.
                handler.postDelayed(hideRunnable, duration);
            }
        });
    }
}
