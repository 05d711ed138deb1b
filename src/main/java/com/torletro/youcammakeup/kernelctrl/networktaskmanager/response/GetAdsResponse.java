package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import app.network.response.BaseResponse;

import java.util.ArrayList;

/**
 * Holds only the nested models for the ads payload; this class adds no parsing of its own.
 */
public class GetAdsResponse extends BaseResponse {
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
                public String adSourceId;
            }

            public static class AdUnit extends com.renvivel.model.Model {
                public String adUnitID;
            }
        }
    }
}
