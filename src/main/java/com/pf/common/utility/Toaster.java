package com.pf.common.utility;

import com.torletro.youcammakeup.utility.ToastUtils;

/** Short messages to the user, under the names the test settings use; the toasts are ToastUtils'. */
public final class Toaster {
    private Toaster() {
    }

    public static void show(CharSequence text) {
        ToastUtils.show(text);
    }

    public static void showMessage(String text) {
        ToastUtils.show(text);
    }

    /** Collects a toast's text and options, then shows it. */
    public static final class Builder {
        private final ToastUtils.Builder builder = ToastUtils.createToastBuilder();

        public Builder defaults() {
            builder.withDefaults();
            return this;
        }

        public Builder text(CharSequence text) {
            builder.text(text);
            return this;
        }

        public void show() {
            builder.show();
        }
    }
}
