/*
 * Parses a launcher feed reply into a list of card ids held in ResultListItem models.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import app.network.response.BaseResponse;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GetLauncherFeedResponse extends BaseResponse{
    private List<ResultListItem> resultItems;

    public GetLauncherFeedResponse(String resp) throws IOException, JSONException{
        super(resp);
        // On a non-OK status the list stays null, so getResultList returns null; on OK a missing
        // resultList throws JSONException.
        if (status != YMKNetworkAPI.ResponseStatus.OK) { return; }
        JSONArray ja = json.getJSONArray("resultList");
        resultItems = com.renvivel.model.Model.toList(ResultListItem.class, ja);
    }

    public List<ResultListItem> getResultList(){
        return resultItems;
    }

    public static class ResultListItem extends com.renvivel.model.Model {
        public String cardId;
    }
}
