/*
 * Builds an asynchronous chain that fetches notification campaigns. The first step rewrites the
 * request's product parameter to its URI-decoded value. The request then goes through
 * NetTask.runGet() and NetTask.ResponseBodyTask, and the resulting string is parsed as JSON into a
 * GetCampaignsResult. The chain's final value is the campaign list, or null when parsing fails or
 * the list is absent.
 */
package com.renvivel.rulenotification;

import android.net.Uri;

import com.renvivel.model.Model;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.util.List;

public class NetworkTask
{

    public static PromisedTask<String,Void,List<NotificationCampaign>> fetchCampaigns(final HttpRequest patternAdapter)
    {
        return new PromisedTask<Void,Void,HttpRequest>()
        {
            public final String productKey = "product";

            @Override
            public HttpRequest process(Void aVoid) {
                // A null request is passed through unchanged, and so is a request that has no
                // product parameter.
                if (patternAdapter != null) {
                    // Replace the product parameter with its decoded value
                    String productID = patternAdapter.getParameter(productKey);
                    if (productID != null ) {
                        patternAdapter.removeParameter(productKey);
                        patternAdapter.addParam(productKey,Uri.decode(productID));
                    }
                }
                return patternAdapter;
            }
        }.execute(null)
                .then(NetTask.runGet())
                .then(new NetTask.ResponseBodyTask())
                .then(new PromisedTask<String,Void,List<NotificationCampaign>>()
                {
                    @Override
                    public List<NotificationCampaign> process(String json)
                    {
                        // A null result and a missing campaigns list both yield null rather than
                        // an empty list, so consumers of the chain must null-check.
                        GetCampaignsResult result = Model.parseModel(GetCampaignsResult.class,json);
                        if (result != null && result.campaigns != null)
                            return result.campaigns;

                        return null;
                    }
                });
    }


    /**
     * Mirrors the JSON response; fetchCampaigns reads only campaigns, and status is parsed but not
     * consulted there.
     */
    public static class GetCampaignsResult extends Model
    {
        public String status;
        public List<NotificationCampaign> campaigns;

    }
}
