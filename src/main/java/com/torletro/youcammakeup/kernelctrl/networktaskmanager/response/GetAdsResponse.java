package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import app.network.response.BaseResponse;

import java.util.ArrayList;

/**
 * The ads payload (per ad unit, the ad sources and their limits) read from the response.
 */
public class GetAdsResponse extends BaseResponse {
    /** The ads payload read from the response's JSON. */
    public final Ads ads;

    public GetAdsResponse(String jsonString) {
        super(jsonString);
        ads = com.renvivel.model.Model.toModel(Ads.class, json);
    }

    public Ads getAds() {
        return ads;
    }

    public static class Ads extends com.renvivel.model.Model {
        public String status;
        public ArrayList<Result> result;

        public static class Result extends com.renvivel.model.Model {
            public AdUnit adUnit;
            public ArrayList<AdUnitItem> adUnitItems;

            public static class AdUnitItem extends com.renvivel.model.Model {
                public String adSource;
                /**
                 * Per-day limit and show frequency for one ad source, as the server supplies them.
                 */
                public int showMaxTimesPerDay;
                public int showInTimes;
                /** Which shows display the ad, one "Y"/"N" letter per show in turn (AdController reads it so). */
                public String showADOrder;
                /** Days between shows (AdController's interval check). */
                public int showEveryNDay;
                public String adSourceId;
            }

            public static class AdUnit extends com.renvivel.model.Model {
                public String adUnitID;
            }
        }
    }
}
