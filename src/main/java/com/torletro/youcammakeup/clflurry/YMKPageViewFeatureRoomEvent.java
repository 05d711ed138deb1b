/*
 * Builds the page-view analytics event for a feature room. A Builder collects the feature name,
 * page, sub-feature, lobby tab, face count and look type. build() passes the builder to the
 * package-private constructor, which turns each field into a string under a fixed key and hands
 * the map to finalizeParams. The five static factories and the alias setters all reach the same
 * few builder fields, so any of them gives the same event. send(), logEvent() and report() on the
 * builder each build a fresh event and send it.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.ymk.model.YMKFeatures;
import com.torletro.youcammakeup.template.PanelDataCenter;

import java.util.HashMap;
import java.util.Map;

/**
 * Page view of a feature room (a retouch, reshape or makeup panel). Built through {@link Builder};
 * the fields left unset stay out of the event.
 */
public class YMKPageViewFeatureRoomEvent extends FlurryBaseEvent {

    public static final String EVENT_NAME = "YMK_PageView_FeatureRoom";

    /**
     * The launcher tab the room was entered from; sent as the constant's name.
     */
    public enum LobbyTab {
        edit,
        beautify,
        direct_launch
    }

    /**
     * Shortcut for an event with only the feature set; every other key gets null because the
     * builder's fields stay at their defaults, including the -1 face count.
     */
    public YMKPageViewFeatureRoomEvent(@NonNull YMKFeatures.EventFeature feature) {
        this(new Builder().feature(feature));
    }

    YMKPageViewFeatureRoomEvent(@NonNull Builder builder) {
        super(EVENT_NAME);
        Map<String, String> params = new HashMap<>();
        params.put("feature_name", builder.featureName);
        params.put("page", builder.page);
        params.put("sub_feature", builder.subFeature);
        // The tab goes out as the enum constant's name, e.g. LobbyTab.direct_launch sends
        // "direct_launch"; a null tab puts null under the key.
        params.put("lobby_tab", builder.lobbyTab != null ? builder.lobbyTab.name() : null);
        // An unset count stays -1 and maps to null. 0 is a real count and sends "0", while any
        // negative value passed to faceCount() is treated the same as unset.
        params.put("face_count", builder.faceCount >= 0 ? String.valueOf(builder.faceCount) : null);
        // The look type is sent by its getKey() value, not by its enum name.
        params.put("look_type", builder.lookType != null ? builder.lookType.getKey() : null);
        finalizeParams(params);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder create() {
        return new Builder();
    }

    public static Builder newEvent() {
        return new Builder();
    }

    public static Builder getInstance() {
        return new Builder();
    }

    public static final class Builder {
        private String featureName;
        private String page;
        private String subFeature;
        private LobbyTab lobbyTab;
        /**
         * -1 marks the count as unset; the constructor's face_count check relies on this.
         */
        private int faceCount = -1;
        private PanelDataCenter.LookType lookType;

        public Builder feature(@NonNull YMKFeatures.EventFeature feature) {
            // Stores the feature's lookup name, so this overload and the String one share one
            // field and the last call wins.
            return feature(feature.getLookupName());
        }

        public Builder feature(@Nullable String featureName) {
            this.featureName = featureName;
            return this;
        }

        public Builder setFeature(@NonNull YMKFeatures.EventFeature feature) {
            return feature(feature);
        }

        public Builder setFeature(@Nullable String featureName) {
            return feature(featureName);
        }

        public Builder setEventFeature(@NonNull YMKFeatures.EventFeature feature) {
            return feature(feature);
        }

        public Builder setPage(@Nullable String page) {
            this.page = page;
            return this;
        }

        public Builder setSubFeature(@Nullable String subFeature) {
            this.subFeature = subFeature;
            return this;
        }

        public Builder lobbyTab(@Nullable LobbyTab lobbyTab) {
            this.lobbyTab = lobbyTab;
            return this;
        }

        public Builder setLobbyTab(@Nullable LobbyTab lobbyTab) {
            return lobbyTab(lobbyTab);
        }

        public Builder tab(@Nullable LobbyTab lobbyTab) {
            return lobbyTab(lobbyTab);
        }

        public Builder setTab(@Nullable LobbyTab lobbyTab) {
            return lobbyTab(lobbyTab);
        }

        public Builder faceCount(int faceCount) {
            this.faceCount = faceCount;
            return this;
        }

        public Builder setFaceCount(int faceCount) {
            return faceCount(faceCount);
        }

        public Builder setLookType(@Nullable PanelDataCenter.LookType lookType) {
            this.lookType = lookType;
            return this;
        }

        public YMKPageViewFeatureRoomEvent build() {
            return new YMKPageViewFeatureRoomEvent(this);
        }

        /**
         * Each call builds a new event from the builder's current fields, so calling send twice
         * sends two events.
         */
        public void send() {
            build().send();
        }

        public void logEvent() {
            send();
        }

        public void report() {
            send();
        }
    }
}
