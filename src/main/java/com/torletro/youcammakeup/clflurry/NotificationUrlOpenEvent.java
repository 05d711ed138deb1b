/*
 * Records that a notification URL was opened. The builder collects the non-empty browser type,
 * initial id, Nid and URL into a synchronized map. Its send builds the event, which lays those
 * values over a version "1" base map and finalizes them.
 */
package com.torletro.youcammakeup.clflurry;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NotificationUrlOpenEvent extends FlurryBaseEvent{
    public NotificationUrlOpenEvent(NotificationUrlBuilder builder){
        super("YMK_Notification_URL_Open", "1");
        Map<String, String> params = newBaseMap();
        // A Collections.synchronizedMap must be locked on itself while it is iterated, which
        // putAll does. This keeps builder puts from other threads out during the copy.
        synchronized (builder.params) {
            params.putAll(NotificationUrlBuilder.getParams(builder));
        }
        finalizeParams(params);
    }

    public static final class NotificationUrlBuilder{
        public final Map<String, String> params = Collections.synchronizedMap(new HashMap<String, String>());
        /**
         * An empty browser type is skipped even though the parameter is marked NonNull.
         */
        public NotificationUrlBuilder(@NonNull String browerType){
            if(!TextUtils.isEmpty(browerType)){
                params.put("browser_type", browerType);
            }
        }

        public NotificationUrlBuilder setInitialId(String initialId){
         if(!TextUtils.isEmpty(initialId)){
             params.put("initial_id", initialId);
         }
         return this;
        }

        public NotificationUrlBuilder setNid(String Nid){
            if(!TextUtils.isEmpty(Nid)){
                params.put("Nid", Nid);
            }
            return this;
        }

        public NotificationUrlBuilder setUrl(String url){
            if(!TextUtils.isEmpty(url)){
                params.put("url", url);
            }
            return this;
        }

        /**
         * Returns the builder's live map as a raw type, not a copy, so a caller that iterates it
         * must synchronize on it.
         */
        public static Map getParams(NotificationUrlBuilder builder){
            return builder.params;
        }

        public void send(){
            new NotificationUrlOpenEvent(this).send();
        }
    }
}
