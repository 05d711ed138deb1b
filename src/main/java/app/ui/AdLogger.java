/*
 * Shows toast messages from anywhere in the app through a small builder. Each static show helper
 * makes a ToastBuilder seeded from the shared defaults, sets text and options, and calls show().
 * show() drops debug-only toasts outside developer mode, cancels any toast of either kind, then
 * picks a path: CENTER gravity goes to showNormal, every other gravity to showCustom. Both paths
 * build the toast inside a runnable passed to PfCommon.runOnMainThread and store it in customToast
 * or normalToast, so the next call can cancel it.
 */
package app.ui;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import app.context.PfCommon;
import app.activity.DebugFlags;

import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;

import java.lang.reflect.Field;

import android.util.Size;

public final class AdLogger {
    /**
     * Last toast built by showCustom; replaced on each custom show and cancelled before any new
     * toast appears.
     */
    public static Toast customToast;
    /**
     * Last toast built by showNormal, kept under the same cancel-before-show rule.
     */
    public static Toast normalToast;

    public static Toast getCustomToast() {
        return customToast;
    }

    /**
     * Stores the toast and returns it, so the show paths can set and use it in one expression.
     */
    public static Toast setCustomToast(Toast customToast) {
        AdLogger.customToast = customToast;
        return AdLogger.customToast;
    }

    public static Toast getNormalToast() {
        return normalToast;
    }

    public static Toast setNormalToast(Toast normalToast) {
        AdLogger.normalToast = normalToast;
        return AdLogger.normalToast;
    }

    public static void cancelNormalToast() {
        if (normalToast != null) {
            normalToast.cancel();
        }
    }

    public static void cancelCustomToast() {
        if (customToast != null) {
            customToast.cancel();
        }
    }

    /**
     * Copied into every builder() result; null leaves that setting as the inflated layout has it,
     * because both show paths skip null values.
     */
    public static Integer defaultBackgroundColor;
    public static Integer defaultTextColor;
    public static Integer defaultBackgroundRes;
    public static Float defaultTextSize;

    /**
     * Each call returns a fresh builder, so options set for one toast never carry into the next;
     * only these four defaults do.
     */
    public static ToastBuilder builder() {
        return new ToastBuilder()
                .setTextColor(defaultTextColor)
                .setBackgroundColor(defaultBackgroundColor)
                .setTextSize(defaultTextSize)
                .setBackgroundRes(defaultBackgroundRes);
    }

    public static void setDefaultBackgroundColor(@ColorInt Integer defaultBackgroundColor) {
        AdLogger.defaultBackgroundColor = defaultBackgroundColor;
    }

    /**
     * CENTER gravity sends the text through showNormal, where it is center-aligned by span; the
     * resource text is resolved through PfCommon's context at call time.
     */
    public static void showCenteredResource(@StringRes final int stringResId) {
        builder().setGravity(Gravity.CENTER).setText(PfCommon.getContext().
                getResources().getText(stringResId)).show();
    }

    public static void showDebug(CharSequence text) {
        showDebugWithDuration(text, Toast.LENGTH_LONG);
    }

    public static void showDebugWithDuration(CharSequence text, int duration) {
        // Marked debug-only, so show() returns before cancelling anything unless
        // DebugFlags.isDeveloperMode() is true; the text gets a prefix, e.g. "load failed" shows
        // as "[DEBUG] load failed".
        builder().setText("[DEBUG] " + text).setDebug().setDuration(duration).show();
    }

    /** A developer's trace message: shown as a debug toast, in developer mode only. */
    public static void log(String message) {
        showDebug(message);
    }

    /**
     * Routes to the same debug toast as log(), so a reported error is seen only in developer mode.
     */
    public static void reportError(String message) {
        showDebug(message);
    }

    /**
     * Leaves gravity at 0, so this and the plain text helpers below all go through showCustom.
     */
    public static void showResource(@StringRes int stringResId) {
        builder().setText(PfCommon.getContext().getResources().getText(stringResId)).show();
    }

    /**
     * Keeps the builder's LENGTH_LONG default; null or empty text shows nothing, because
     * showCustom returns early for it.
     */
    public static void showText(CharSequence text) {
        builder().setText(text).show();
    }

    public static void show(CharSequence text) {
        showText(text);
    }

    public static void showLong(CharSequence text) {
        builder().setText(text).setDuration(Toast.LENGTH_LONG).show();
    }

    /**
     * Builder that configures and shows a toast.
     */
    public static class ToastBuilder {
        /**
         * Starts at LENGTH_LONG; only setDuration and setShortDuration change it.
         */
        public int duration = Toast.LENGTH_LONG;
        public Integer backgroundColor;
        public Integer backgroundRes;
        /**
         * 0 and every value other than Gravity.CENTER send show() to showCustom; the value is not
         * passed on, since each path sets its own gravity.
         */
        public int gravity = 0; /*that signify default*/
        public Integer textColor;
        public Float textSize;
        /**
         * Starts empty rather than null, so a builder shown without setText still holds a non-null
         * text.
         */
        public CharSequence text = "";
        /**
         * padding, yOffset and customHeight, like textSize, are read only on the showCustom path;
         * showNormal ignores them.
         */
        public Size padding;
        public int yOffset = 0;
        public int customHeight = 0;
        /**
         * Set by setDebug(); show() checks it before anything else.
         */
        public boolean debugOnly;


        /**
         * Reflection handles looked up once and reused for later toasts; hookInstalled records
         * that both lookups succeeded.
         */
        public static Field toastTnField;
        public static Field toastHandlerField;
        public static boolean hookInstalled;

        public static boolean isHookEnabled() {
            return false;
        }

        /**
         * When isHookEnabled() allows it, reads the toast's private mTN object and replaces its
         * mHandler with a HookedHandler wrapping the original. The field lookup runs once, and
         * hookInstalled is set only after both fields are found, so a failed lookup is tried again
         * on the next toast. Any reflection failure is logged and leaves the toast as it was.
         */
        public static void installHandlerHook(Toast toast) {
            if (!isHookEnabled()) {
                return;
            }

            try {
                if (!hookInstalled) {
                    toastTnField = Toast.class.getDeclaredField("mTN");
                    toastTnField.setAccessible(true);

                    toastHandlerField = toastTnField.getType().getDeclaredField("mHandler");
                    toastHandlerField.setAccessible(true);

                    hookInstalled = true;
                }

                final Object tn = toastTnField.get(toast);
                final Handler origHandler = (Handler) toastHandlerField.get(tn);
                toastHandlerField.set(tn, new HookedHandler(origHandler));
            } catch (Exception ignored) {
                Log.error("ToastUtils" , "Hook toast exception=" + ignored);
            }
        }

        /**
         * Both show paths call this just before Toast.show().
         */
        public static void hookToast(Toast toast) {
            installHandlerHook(toast);
        }

        public static class HookedHandler extends Handler {
            public Handler delegate;

            /**
             * The implicit no-argument Handler constructor binds this handler to the looper of the
             * calling thread and throws if that thread has none.
             */
            public HookedHandler(Handler delegate) {
                this.delegate = delegate;
            }

            @Override
            public void dispatchMessage(Message msg) {
                // Any exception raised while a message is dispatched, including from the delegate,
                // is logged here instead of propagating out of the looper.
                try {
                    super.dispatchMessage(msg);
                } catch (Exception e) {
                    Log.error("ToastUtils","Catch system toast exception:" + e);
                }
            }

            @Override
            public void handleMessage(Message msg) {
                // With a null delegate every message is a no-op.
                if (delegate != null) {
                    delegate.handleMessage(msg);
                }
            }
        }

        /**
         * Set the display duration of toast.
         * From {@link Toast#LENGTH_SHORT} to {@link Toast#LENGTH_LONG}.
         */
        public ToastBuilder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public ToastBuilder setBackgroundRes(Integer backgroundRes) {
            this.backgroundRes = backgroundRes;
            return this;
        }

        public ToastBuilder setBackgroundColor(Integer backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public ToastBuilder setTextColor(Integer textColor) {
            this.textColor = textColor;
            return this;
        }

        public ToastBuilder setTextSize(Float textSize) {
            this.textSize = textSize;
            return this;
        }

        /**
         * Set the gravity; {@link Gravity#CENTER} shows the toast in the middle of screen.
         */
        public ToastBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public ToastBuilder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public ToastBuilder setCustomHeight(int customHeight) {
            this.customHeight = customHeight;
            return this;
        }

        /**
         * Set the padding for text.
         */
        public ToastBuilder setPadding(Size padding) {
            this.padding = padding;
            return this;
        }

        /**
         * Set the y offset from position.
         *
         * @param offset offset from position
         */
        public ToastBuilder setYOffset(int offset) {
            this.yOffset = offset;
            return this;
        }

        public ToastBuilder setDebug() {
            this.debugOnly = true;
            return this;
        }

        public ToastBuilder setShortDuration() {
            this.duration = Toast.LENGTH_SHORT;
            return this;
        }

        public void show() {
            // Debug toasts are dropped before the cancels, so a hidden debug message never removes
            // a toast already on screen.
            if (debugOnly && !DebugFlags.isDeveloperMode()) {
                return;
            }
            // Both kinds are cancelled whichever path follows, so switching between centered and
            // custom toasts does not leave two showing.
            cancelCustomToast();
            cancelNormalToast();
            // Only an exact CENTER picks showNormal; e.g. CENTER_HORIZONTAL or 0 goes to
            // showCustom.
            if (gravity == Gravity.CENTER) {
                showNormal(text, duration, backgroundRes, backgroundColor, textColor);
            } else {
                showCustom(text, duration, backgroundRes, backgroundColor, textColor,
                        textSize, yOffset, customHeight, padding);
            }
        }

        /**
         * @param duration        From {@link android.widget.Toast#LENGTH_SHORT} to {@link
         *                        android.widget.Toast#LENGTH_LONG}
         * @param backgroundColor Sets the background color for the given toast entity.
         * @param text            Sets the text of the toast entity.
         */
        public static void showNormal(final CharSequence text, final int duration,
                                       @DrawableRes final Integer backgroundRes,
                                       final Integer backgroundColor, final Integer textColor) {
            // text must be non-null on this path, because its length is read to place the spans.
            PfCommon.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Cancelled again because another normalToast may have been stored between
                    // show() and this runnable running.
                    cancelNormalToast();
                    // Both spans cover the whole text, 0 to text.length(); INCLUSIVE_INCLUSIVE
                    // lets them stretch over text inserted at either end.
                    SpannableString spannableString = new SpannableString(text);
                    spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                            0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    if (textColor != null) {
                        spannableString.setSpan(new ForegroundColorSpan(textColor), 0, text.length(),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    // A new Toast each time; the previous one was cancelled just above.
                    setNormalToast(new Toast(PfCommon.getContext()));

                    LayoutInflater inflater = LayoutInflater.from(PfCommon.getContext());
                    View customToastLayout = inflater.inflate(R.layout.normal_toast_layout, null);
                    getNormalToast().setView(customToastLayout);
                    getNormalToast().setGravity(Gravity.CENTER, 0, 0);
                    // A drawable resource takes precedence over a plain color when both are set.
                    if (backgroundRes != null) {
                        getNormalToast().getView().setBackground(ResourceUtils.getDrawable2(backgroundRes));
                    } else if (backgroundColor != null) {
                        getNormalToast().getView().setBackgroundColor(backgroundColor);
                    }
                    final TextView toastText = (TextView) customToastLayout.findViewById(R.id.toastText);
                    // The color is set on the TextView as well as through the span.
                    if (textColor != null) {
                        toastText.setTextColor(textColor);
                    }
                    toastText.setText(spannableString);
                    getNormalToast().setDuration(duration);
                    hookToast(getNormalToast());
                    getNormalToast().show();
                }
            });

        }

        /**
         * @param duration        From {@link android.widget.Toast#LENGTH_SHORT} to {@link
         *                        android.widget.Toast#LENGTH_LONG}
         * @param backgroundColor Sets the background color for the given toast entity.
         * @param textColor       Sets the color of  text for the given toast entity.
         * @param textSize        size of the text in dp
         * @param yOffset         offset of this toast
         * @param text            Sets the text of the toast entity.
         */
        public static void showCustom(final CharSequence text, final int duration,
                                       @DrawableRes final Integer backgroundRes, final Integer backgroundColor,
                                       final Integer textColor, final Float textSize,
                                       final int yOffset, final int customHeight, final Size padding) {
            // Null or empty text returns before anything is posted; the cancels in show() have
            // already run, so such a call still clears any toast on screen.
            if (TextUtils.isEmpty(text)) {
                return;
            }

            PfCommon.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    cancelCustomToast();
                    setCustomToast(new Toast(PfCommon.getContext()));
                    // A failure while configuring the view is logged and skipped, and the toast is
                    // still shown with whatever settings were applied before it.
                    try {
                        LayoutInflater inflater = LayoutInflater.from(PfCommon.getContext());
                        View customToastLayout = inflater.inflate(R.layout.normal_toast_layout, null);
                        getCustomToast().setView(customToastLayout);
                        View customToastContainer = (ViewGroup) customToastLayout.findViewById(R.id.custom_toast_container);
                        // 0 keeps the layout's own height; any other value is a height in pixels,
                        // with the width set to MATCH_PARENT.
                        if (customHeight != 0) {
                            customToastContainer.setLayoutParams(new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    customHeight
                            ));
                        }
                        if (padding != null) {
                            // The width applies to both left and right, and the height to both top
                            // and bottom. For example, a Size of 16 by 8 gives padding 16, 8,
                            // 16, 8.
                            customToastContainer.setPadding(padding.getWidth(), padding.getHeight(),
                                    padding.getWidth(), padding.getHeight());
                        }
                        if (backgroundRes != null) {
                            customToastContainer.setBackground(ResourceUtils.getDrawable2(backgroundRes));
                        } else if (backgroundColor != null) {
                            customToastContainer.setBackgroundColor(backgroundColor);
                        }
                        final TextView toastText = (TextView) customToastLayout.findViewById(R.id.toastText);
                        // The size is in dp, so 14f becomes 28 px on a screen of density 2.
                        if (textSize != null) {
                            toastText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                        }
                        if (textColor != null) {
                            toastText.setTextColor(textColor);
                        }
                        if (text != null) {
                            toastText.setText(text);
                        }
                        // 0 keeps the toast's default placement; any other value pins it to the
                        // bottom center, raised by that many pixels.
                        if (yOffset != 0) {
                            getCustomToast().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, yOffset);
                        }
                        getCustomToast().setDuration(duration);
                    } catch (Throwable throwable) {
                        Log.debugWithThrowable("ToastUtils", "Cannot set text size for toast!", throwable);
                    }
                    // Runs even after a failure in the try block, so a partly configured toast is
                    // still shown.
                    hookToast(getCustomToast());
                    getCustomToast().show();
                }
            });

        }
    }
}
