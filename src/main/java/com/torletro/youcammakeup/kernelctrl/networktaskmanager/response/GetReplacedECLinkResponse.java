/*
 * Parses a reply listing replacement EC links, grouped by id with their item guids, and exposes
 * them through getEcLinks.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import android.net.Uri;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.renvivel.model.Model;

import app.network.response.BaseResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class GetReplacedECLinkResponse extends BaseResponse {
    private Response response;

    public GetReplacedECLinkResponse(String s) throws IOException, JSONException {
        super(s);
        // Non-OK replies skip parsing, leaving response null.
        if (status != YMKNetworkAPI.ResponseStatus.OK) { return; }
        response = com.renvivel.model.Model.toModel(Response.class, json);
    }

    public ArrayList<ECLink> getEcLinks() {
        // Callers get an empty list instead of null when the reply failed or was not parsed.
        if (status != YMKNetworkAPI.ResponseStatus.OK || response == null) {
            return new ArrayList<>();
        }
        return response.eclinks;
    }

    public static class Response extends Model {
        /**
         * The status field from the body, separate from the inherited status that gates parsing.
         */
        public String status;
        public ArrayList<ECLink> eclinks;
    }

    public static class ECLink extends Model {
        public String id;
        public ArrayList<ECLinkItem> items;
    }

    public static class ECLinkItem extends Model {
        public Uri link;
        public String guid;
        public String itemGuid;
    }
}
