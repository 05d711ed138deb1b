package com.pf.common.utility;

import androidx.annotation.StringRes;

import com.torletro.youcammakeup.utility.ToastUtils;

/** Short messages to the user, under the names the camera uses; the toasts are ToastUtils'. */
public final class Toasts {
    private Toasts() {
    }

    public static void showText(CharSequence text) {
        ToastUtils.show(text);
    }

    public static void showMessage(@StringRes int resId) {
        ToastUtils.show(resId);
    }

    /** Collects a toast's text and options, then shows it. */
    public static final class Builder {
        private final ToastUtils.Builder builder = ToastUtils.createToastBuilder();

        public Builder setLongDuration() {
            builder.setLongDuration();
            return this;
        }

        public Builder setText(CharSequence text) {
            builder.setText(text);
            return this;
        }

        public void show() {
            builder.show();
        }
    }
}
