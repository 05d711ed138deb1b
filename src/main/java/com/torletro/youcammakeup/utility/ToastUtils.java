package com.torletro.youcammakeup.utility;

import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.StringRes;

import app.context.PfCommon;
import app.ui.AdLogger;

/**
 * The app's toast shortcuts; each one builds its toast through {@link AdLogger}, which keeps at
 * most one toast on screen.
 */
public final class ToastUtils {

    private static final ToastUtils INSTANCE = new ToastUtils();

    private ToastUtils() {
    }

    public static ToastUtils getInstance() {
        return INSTANCE;
    }

    public static Builder createToastBuilder() {
        return new Builder();
    }

    public Builder makeToast() {
        return new Builder();
    }

    public static void show(@StringRes int stringResId) {
        createToastBuilder().text(getText(stringResId)).show();
    }

    public static void show(CharSequence message) {
        createToastBuilder().text(message).show();
    }

    public static void showLong(CharSequence message) {
        createToastBuilder().longDuration().text(message).show();
    }

    public static void showToast(@StringRes int stringResId) {
        show(stringResId);
    }

    /**
     * Shows the string in the middle of the screen.
     */
    public static void showToastResId(@StringRes int stringResId) {
        createToastBuilder().centered().text(getText(stringResId)).show();
    }

    public static void showToastResIdDefaultGravity(@StringRes int stringResId) {
        createToastBuilder().defaultGravity().text(getText(stringResId)).show();
    }

    /**
     * @param duration {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}
     */
    public static void showToastResIdWithDuration(@StringRes int stringResId, int duration) {
        createToastBuilder().duration(duration).text(getText(stringResId)).show();
    }

    /**
     * Shows the message in the middle of the screen.
     */
    public static void showToastMessage(CharSequence message) {
        createToastBuilder().centered().text(message).show();
    }

    public static void showToastMessageDefaultGravity(CharSequence message) {
        createToastBuilder().defaultGravity().text(message).show();
    }

    private static CharSequence getText(@StringRes int stringResId) {
        return PfCommon.getContext().getResources().getText(stringResId);
    }

    /**
     * Collects a toast's text and options; {@link #show()} hands them to {@link AdLogger}. A new
     * builder starts from AdLogger's default style and a long duration.
     */
    public static final class Builder {
        private final AdLogger.ToastBuilder toast = AdLogger.builder();

        public Builder withDefaults() {
            return this;
        }

        public Builder withDefaultStyle() {
            return this;
        }

        public Builder defaultGravity() {
            toast.setGravity(0);
            return this;
        }

        public Builder centered() {
            toast.setGravity(Gravity.CENTER);
            return this;
        }

        public Builder duration(int duration) {
            toast.setDuration(duration);
            return this;
        }

        public Builder shortDuration() {
            return duration(Toast.LENGTH_SHORT);
        }

        public Builder longDuration() {
            return duration(Toast.LENGTH_LONG);
        }

        public Builder setLongDuration() {
            return longDuration();
        }

        /**
         * The toast shows only in developer mode.
         */
        public Builder setDebugOnly() {
            toast.setDebug();
            return this;
        }

        public Builder text(CharSequence text) {
            toast.setText(text);
            return this;
        }

        public Builder setText(CharSequence text) {
            return text(text);
        }

        public Builder message(CharSequence text) {
            return text(text);
        }

        public Builder setMessage(CharSequence text) {
            return text(text);
        }

        public void show() {
            toast.show();
        }
    }
}
