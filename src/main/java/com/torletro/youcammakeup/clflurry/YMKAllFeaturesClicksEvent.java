/*
 * Builds the version 38 all-features click event from a ClicksBuilder that names either a model
 * feature or a promotion feature, plus an optional lobby tab. The constructor turns whichever
 * feature is set into FeatureName and adds the lobby group key. It adds the tab only for A/B group
 * B.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.regrouping.MakeupMenuBottomToolbarRegroupingViewModel;
import com.torletro.youcammakeup.utility.AbTestManager;
import com.pf.ymk.model.YMKFeatures;

import java.util.Map;

public class YMKAllFeaturesClicksEvent extends FlurryBaseEvent {
    /**
     * Each constant carries the string sent as FeatureName; several differ from the constant name,
     * e.g. YCVB sends "ycv" and PREMIUM sends "premium_photo_edit".
     */
    public enum PromotionFeature {
        FUN_CAM("fun_cam"),
        COVER_GIRL("cover_girl"),
        NAILS("nails"),
        STICKER("sticker"),
        FRAME("frame"),
        PREMIUM("premium_photo_edit"),
        MAKEUP_GROUP("makeup_group"),
        RETOUCH_GROUP("retouch_group"),
        RESHAPE_GROUP("reshape_group"),
        EDIT_GROUP("edit_group"),
        YCVB("ycv"),
        YCVB_IMAGE2VIDEO("ycv_image2video"),
        AGING("aging"),
        ACCESSORIES("accessory"),
        LIGHTING("lighting"),
        COLOR("color"),
        YCE("yce"),
        YCA("yca"),
        AI_STYLE("ai_style"),
        IMAGE_TO_IMAGE("image_to_image"),
        IMAGE_TO_VIDEO("image_to_video");

        private final String name;

        PromotionFeature(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The fields are public and mutable, so both features can end up set; in that case the event
     * uses eventFeature.
     */
    public static final class ClicksBuilder {
        public YMKFeatures.EventFeature eventFeature;
        public PromotionFeature promotionFeature;
        public MakeupMenuBottomToolbarRegroupingViewModel.ItemType lobbyTab;

        public ClicksBuilder(YMKFeatures.EventFeature eventFeature) {
            this.eventFeature = eventFeature;
        }

        public ClicksBuilder(PromotionFeature promotionFeature) {
            this.promotionFeature = promotionFeature;
        }

        public ClicksBuilder setLobbyTab(@NonNull MakeupMenuBottomToolbarRegroupingViewModel.ItemType lobbyTab) {
            this.lobbyTab = lobbyTab;
            return this;
        }

        public void send() {
            new YMKAllFeaturesClicksEvent(this).send();
        }
    }

    public YMKAllFeaturesClicksEvent(@NonNull ClicksBuilder builder) {
        super("YMK_All_Features_Clicks", "38");
        Map<String, String>  eventParams = newBaseMap();
        String featureName = "";

        // eventFeature takes precedence over promotionFeature; when neither is set, FeatureName
        // keeps its initial empty value.
        if (builder.eventFeature != null) {
            featureName = builder.eventFeature.getName();
        } else if (builder.promotionFeature != null) {
            featureName = builder.promotionFeature.getName();
        }

        eventParams.put("FeatureName", featureName);
        eventParams.put("group_type", AbTestManager.getLobbyGroupKey());

        // Group A users, and clicks without a tab, send no lobby_tab key at all; the value is the
        // enum constant name in lower case.
        if (AbTestManager.isGroupB() && builder.lobbyTab != null) {
            eventParams.put("lobby_tab", builder.lobbyTab.name().toLowerCase());
        }

        finalizeParams(eventParams);
    }
}
