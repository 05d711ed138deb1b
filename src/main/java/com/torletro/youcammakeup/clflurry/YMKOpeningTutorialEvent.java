/*
 * Builds and sends an analytics event for the opening tutorial page. Callers fill an
 * OpeningTutorialBuilder, and log() passes it to the event constructor, which reads every field
 * through the builder's static getters. The constructor copies the values into a string map, adds
 * a fixed version, and hands the map to finalizeParams before log() calls send(). Optional values
 * are added only when set, and the network flag makes the constructor check connectivity at that
 * moment.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * YouCamMakeup Opening Tutorial page event
 */
public class YMKOpeningTutorialEvent extends FlurryBaseEvent {

    /**
     * Each constant carries the lowercase string that is sent as the "operation" parameter.
     */
    public enum Operation {
        SHOW("show"),
        LEAVE("leave"),
        SKIP("skip"),
        TRY_NOW("try_now"),
        GET_STARTED("get_started"),
        ;

        Operation(@NonNull final String name) {
            this.name = name;
        }

        final String name;

        public String getName() {
            return this.name;
        }

        /**
         * Returns a new array on every call, in declaration order, so callers may change it
         * without affecting the enum.
         */
        public static Operation[] allValues() {
            return new Operation[] {SHOW, LEAVE, SKIP, TRY_NOW, GET_STARTED};
        }
    }

    /**
     * The constructor picks the type from the builder's upgrade flag, so callers never pass a Type
     * directly.
     */
    public enum Type {
        NEW("new"),
        UPGRADE("upgrade"),
        ;

        Type(@NonNull final String name) {
            this.name = name;
        }

        final String name;

        public String getName() {
            return this.name;
        }

        public static Type[] allValues() {
            return new Type[] {NEW, UPGRADE};
        }
    }

    /**
     * Fields are public, so they can be set directly as well as through the chained setters.
     */
    public static final class OpeningTutorialBuilder {

        /**
         * The operation must not be null, because the event constructor calls getName on it.
         */
        public OpeningTutorialBuilder(final Operation operation) {
            this.operation = operation;
        }

        public Operation operation;

        // required.
        public String bannerId;

        // required.
        public boolean upgrade;

        // optional.
        public boolean networkAvailable;

        // optional.
        public String preloadIapTime;

        // optional.
        public String stayTime;

        public static Operation getOperation(OpeningTutorialBuilder builder) {
            return builder.operation;
        }

        public static String getBannerId(OpeningTutorialBuilder builder) {
            return builder.bannerId;
        }

        public static boolean isUpgrade(OpeningTutorialBuilder builder) {
            return builder.upgrade;
        }

        public static boolean isNetworkAvailable(OpeningTutorialBuilder builder) {
            return builder.networkAvailable;
        }

        public static String getPreloadIapTime(OpeningTutorialBuilder builder) {
            return builder.preloadIapTime;
        }

        public static String getStayTime(OpeningTutorialBuilder builder) {
            return builder.stayTime;
        }

        /**
         * Each setter returns this for chaining, for example new
         * OpeningTutorialBuilder(Operation.SHOW).setBannerId("b1").setUpgrade(true).log().
         */
        public OpeningTutorialBuilder setBannerId(@Nullable final String bannerId) {
            this.bannerId = bannerId;
            return this;
        }

        public OpeningTutorialBuilder setUpgrade(final boolean upgrade) {
            this.upgrade = upgrade;
            return this;
        }

        public OpeningTutorialBuilder setPreloadIapTime(@Nullable final String preloadIapTime) {
            this.preloadIapTime = preloadIapTime;
            return this;
        }

        public OpeningTutorialBuilder setStayTime(@Nullable final String stayTime) {
            this.stayTime = stayTime;
            return this;
        }

        public OpeningTutorialBuilder setNetworkAvailable(final boolean networkAvailable) {
            this.networkAvailable = networkAvailable;
            return this;
        }

        /**
         * Each call builds and sends a new event, so calling log twice sends two events.
         */
        @SuppressWarnings("unused")
        public void log() {
            final YMKOpeningTutorialEvent event = new YMKOpeningTutorialEvent(this);
            event.send();
        }
    }

    public YMKOpeningTutorialEvent(@NonNull final OpeningTutorialBuilder builder) {
        super("YMK_Opening_Tutorial");
        final Map<String, String> params = new HashMap<>();

        // add required parameters
        params.put("operation", OpeningTutorialBuilder.getOperation(builder).getName());
        // Every event of this kind reports version "4".
        params.put("ver", "4");
        // banner_id is stored even when no banner id was set, in which case the map holds null for
        // this key.
        params.put("banner_id", OpeningTutorialBuilder.getBannerId(builder));

        // The flag maps to a type, for example false gives "new" and true gives "upgrade".
        Type type = OpeningTutorialBuilder.isUpgrade(builder) ? Type.UPGRADE : Type.NEW;
        params.put("type", type.getName());

        // optional
        if (OpeningTutorialBuilder.isNetworkAvailable(builder)) {
            // The builder flag only asks for the parameter, and the value is the connectivity at
            // construction time, "yes" or "no".
            String yesOrNo = com.pf.common.utility.NetworkUtils.isNetworkAvailable() ? "yes" : "no";
            params.put("network", yesOrNo);
        }

        // optional
        if (OpeningTutorialBuilder.getPreloadIapTime(builder) != null) {
            // Omitted entirely when null, unlike banner_id.
            params.put("preload_iap_time",
                    OpeningTutorialBuilder.getPreloadIapTime(builder));
        }

        // optional
        if (OpeningTutorialBuilder.getStayTime(builder) != null) {
            params.put("staytime", OpeningTutorialBuilder.getStayTime(builder));
        }

        // final call
        finalizeParams(params);
    }
}
