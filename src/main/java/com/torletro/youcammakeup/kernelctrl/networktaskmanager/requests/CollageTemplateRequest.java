package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import android.os.Handler;
import android.os.Looper;

import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.torletro.youcammakeup.widgetpool.collageBasicView.CollageTemplateSource.CollageTemplateItem;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The request for the collage templates of a sku, event or campaign. The server's address and
 * its keys are unset, so the request answers an empty template list (as
 * a server with no templates for the sku would), later on the main thread, and keeps that answer
 * so isCached tells that the sku was asked already.
 */
public final class CollageTemplateRequest {

    private static final Set<String> answered = new HashSet<>();

    /** Told the answer of a request: the sku asked for, an error (null when none) and the result. */
    public interface CollageTemplateCallback {
        void onTemplates(long skuId, String error, Result result);
    }

    /** The templates a request brought. */
    public static final class Result {
        public final List<CollageTemplateItem> templates;

        Result(List<CollageTemplateItem> templates) {
            this.templates = templates;
        }
    }

    private CollageTemplateRequest() {
    }

    private static String key(long skuId, String eventId, String campaignId) {
        return skuId + "/" + eventId + "/" + campaignId;
    }

    public static void request(final long skuId, final String eventId, final String campaignId,
                               final CollageTemplateCallback callback, final ConsultationModeUnit.ActionCallback actionCallback) {
        actionCallback.onStart();
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (answered) {
                answered.add(key(skuId, eventId, campaignId));
            }
            if (callback != null) {
                callback.onTemplates(skuId, null, new Result(Collections.emptyList()));
            }
        });
    }

    public static boolean isCached(long skuId, String eventId, String campaignId) {
        synchronized (answered) {
            return answered.contains(key(skuId, eventId, campaignId));
        }
    }

    /** Forgets the kept answers (nothing was downloaded for them). */
    public static void deleteDownloadContent() {
        synchronized (answered) {
            answered.clear();
        }
    }
}
