package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import com.google.gson.annotations.SerializedName;

import com.torletro.youcammakeup.database.banner.BannerEntity;

import app.network.response.GsonBaseResponse;

import java.util.Collections;
import java.util.List;

/**
 * The banners of the ad units asked for, one entity per unit.
 */
public class BannerListResponse extends GsonBaseResponse {

    @SerializedName("results")
    private List<BannerEntity> results;

    /** The units' banners; empty when there are none. */
    public List<BannerEntity> getResults() {
        return results != null ? results : Collections.<BannerEntity>emptyList();
    }

    public List<BannerEntity> getBanners() {
        return getResults();
    }
}
