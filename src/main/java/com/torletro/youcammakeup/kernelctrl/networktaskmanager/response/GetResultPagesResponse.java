/*
 * Parses a result pages reply into action items with their articles, and supports storing the raw
 * reply in the model cache. The cache id depends on the current user and on the ids given through
 * setIds, so setIds must be called before getCacheId or toCache for those ids to count.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import android.net.Uri;

import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.renvivel.model.Cache;

import app.network.response.BaseResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GetResultPagesResponse extends BaseResponse implements Cache.Cacheable {
    private List<ResultListItem> resultItems;
    private Iterable<String> ids;

    public GetResultPagesResponse(String resp) throws IOException, JSONException {
        super(resp);
        // Non-OK replies leave the result list null.
        if (status != YMKNetworkAPI.ResponseStatus.OK) { return; }
        JSONArray ja = json.getJSONArray("resultList");
        resultItems = com.renvivel.model.Model.toList(ResultListItem.class, ja);
    }

    public List<ResultListItem> getResultList() {
        return resultItems;
    }

    public void setIds(Iterable<String> ids) {
        this.ids = ids;
    }

    @Override
    public String getCacheId() {
        return buildCacheId(ids);
    }

    @Override
    public Cache toCache() {
        Cache cache = new Cache();
        cache.id = getCacheId();
        cache.type = this.getClass().getName();
        cache.lastModified = new Date();
        // The unparsed response text is stored, so the cache holds the reply as received rather
        // than the parsed items.
        cache.data = rawResponse;

        return cache;
    }

    /**
     * Joins the prefix, the user id and each id with underscores: user u1 with ids a and b gives
     * ListPostByLookAct_u1_a_b; null ids give just ListPostByLookAct_u1, and a null user id
     * appends the text null.
     */
    public static String buildCacheId(Iterable<String> ids) {
        StringBuilder builder = new StringBuilder("ListPostByLookAct_");
        String uid = AccountManager.getUserId();
        builder.append(uid);
        if (ids != null) {
            for (String id : ids) {
                builder.append("_");
                builder.append(id);
            }
        }
        return builder.toString();
    }

    public static class ResultListItem extends com.renvivel.model.Model {
        public String action;
        public String actionTip;
        public ArrayList<ArticleItem> items;
    }

    public static class ArticleItem extends com.renvivel.model.Model {
        public String title;
        public String description;
        public Uri url;
        public String userName;
        public Uri avatar;
        public Uri deeplink;
    }
}
