/*
 * Sends the feedback draft to Y4BPreviewFeedbackActivity for preview, packing each field into
 * intent extras under string keys that the preview screen must read back unchanged.
 */
package com.torletro.youcammakeup.activity;

import android.content.Intent;
import android.net.Uri;

import com.torletro.beautycircle.controller.activity.EditFeedbackActivity;
import com.torletro.beautycircle.model.network.NetworkFeedback;
import com.renvivel.model.Model;

import java.util.ArrayList;

public final class Y4BEditFeedbackActivity extends EditFeedbackActivity {
    @Override
    protected void openPreview(int previousImportance, NetworkFeedback.FeedbackConfig config, String feedbackDesc, String email, ArrayList<Uri> imageUris, int feedbackPreviewRes, boolean isOneOnOne) {

        Intent intent = new Intent();
        intent.setClass(this, Y4BPreviewFeedbackActivity.class);
        intent.putExtra("FeedbackConfig", config);
        intent.putExtra("FeedbackDesc", feedbackDesc);
        intent.putExtra("FeedbackEmail", email);
        intent.putExtra("feedbackPreviewRes", feedbackPreviewRes);
        intent.putExtra("IsOneOnOne", isOneOnOne);

        // Images travel as one JSON array string from Model.listToJsonArray; when imageUris is
        // null the extra is left out rather than sent empty.
        if (imageUris != null) {
            intent.putExtra("FeedbackImage", Model.listToJsonArray(imageUris).toString());
        }

        // REQUEST_PREVIEW is inherited, so the parent's result handling receives the preview's
        // outcome.
        startActivityForResult(intent,REQUEST_PREVIEW);

    }
}
