/*
 * Data holder extending Model for one ad event record, with every field public, nullable and named
 * in snake_case, so any of them may be absent. The no-argument constructor leaves all fields null;
 * the other sets only campaign_name, which getCampaignName returns unchanged.
 */
package com.torletro.youcammakeup.data.appconversiontracking;

import androidx.annotation.Nullable;

import com.renvivel.model.Model;

public class AdEvent extends Model {
    @Nullable
    public Long external_customer_id;

    @Nullable
    public Double timestamp;

    @Nullable
    public String campaign_name;

    @Nullable
    public String campaign_type;

    @Nullable
    public String ad_group_id;

    @Nullable
    public String ad_event_id;

    @Nullable
    public String network_type;

    @Nullable
    public String network_subtype;

    @Nullable
    public String ad_type;

    @Nullable
    public String interaction_type;

    @Nullable
    public String conversion_metric;

    @Nullable
    public String keyword;

    @Nullable
    public String match_type;

    @Nullable
    public Long location;

    @Nullable
    public String placement;

    @Nullable
    public String video_id;

    @Nullable
    public String creative_id;

    public AdEvent() {}

    public AdEvent(@Nullable String campaignName) {
        this.campaign_name = campaignName;
    }

    @Nullable
    public String getCampaignName() {
        return campaign_name;
    }
}
