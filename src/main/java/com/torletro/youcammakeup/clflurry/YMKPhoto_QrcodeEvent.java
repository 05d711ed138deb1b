/*
 * Logs a QR code event built from an operation and a source, with a fixed version. A Source can
 * travel between screens in Intent extras. putIntoIntent writes the source name and this enum's
 * class name, and fromIntent accepts the extras only when that class name matches. fromName then
 * resolves the stored name. PhotoQrcodeBuilder holds both values, and log() builds the event and
 * sends it.
 */
package com.torletro.youcammakeup.clflurry;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import validation.Preconditions2;

public final class YMKPhoto_QrcodeEvent extends FlurryBaseEvent {

    public enum Operation {
        SHOW("show"),

        ;

        Operation(@NonNull final String name) {
            this.name = name;
        }

        private final String name;

        public static Operation[] allValues() {
            return new Operation[] {SHOW};
        }

        /**
         * Writes this operation's string under the "operation" key.
         */
        public void addTo(final Map<String, String> params) {
            params.put("operation", name);
        }
    }

    public enum Source {
        RESULT_PAGE_QR_CODE("resultpage_qrcode"),
        RESULT_PAGE_CLICK("resultpage_qrcode_click"),
        B_A_CARD("b_a_card"),
        ;

        Source(@NonNull final String name) {
            this.name = name;
        }

        private final String name;

        public static Source[] allValues() {
            return new Source[] {RESULT_PAGE_QR_CODE, RESULT_PAGE_CLICK, B_A_CARD};
        }

        /**
         * Scans all constants for a matching string. A null or unknown name throws AssertionError
         * instead of returning null.
         */
        public static Source fromName(final String sourceName) {
            for (final Source s : Source.values()) {
                if (s.name.equals(sourceName)) {
                    return s;
                }
            }
            throw new AssertionError();
        }

        @Nullable
        public static Source fromIntent(final Intent intent) {
            final String sourceClassName = intent.getStringExtra("SourceClassName");
            // A missing or different class name returns null. If the class name matches but the
            // "Source" extra is missing, fromName receives null and throws.
            if (Source.class.getName().equals(sourceClassName)) {
                final String name = intent.getStringExtra("Source");
                return fromName(name);
            }
            return null;
        }

        public void addTo(final Map<String, String> params) {
            params.put("source", name);
        }

        /**
         * Writes both extras so that fromIntent will accept this intent.
         */
        public void putIntoIntent(final Intent intent) {
            intent.putExtra("Source", name);
            intent.putExtra("SourceClassName", Source.class.getName());
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static final class PhotoQrcodeBuilder {

        @NonNull
        public final Operation operation;

        @NonNull
        public final Source source;

        public PhotoQrcodeBuilder(@NonNull final Operation operation,
                                  @NonNull final Source source) {
            // Both arguments go through Preconditions2.checkNotNull before they are stored.
            this.operation = Preconditions2.checkNotNull(operation);
            this.source = Preconditions2.checkNotNull(source);
        }

        public static Operation getOperation(PhotoQrcodeBuilder builder) {
            return builder.operation;
        }

        public static Source getSource(PhotoQrcodeBuilder builder) {
            return builder.source;
        }

        public void log() {
            final YMKPhoto_QrcodeEvent event = new YMKPhoto_QrcodeEvent(this);
            event.send();
        }
    }

    /**
     * The map gets "operation" and "source" from the enums' addTo methods, then "ver" set to "2".
     */
    public YMKPhoto_QrcodeEvent(@NonNull final PhotoQrcodeBuilder builder) {
        super("YMK_Photo_Qrcode");

        final Map<String, String> params = new HashMap<>();

        PhotoQrcodeBuilder.getOperation(builder).addTo(params);
        PhotoQrcodeBuilder.getSource(builder).addTo(params);
        params.put("ver", "2");

        finalizeParams(params);
    }
}
