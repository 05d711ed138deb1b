package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.renvivel.signup.BaseActivity;
import com.torletro.beautycircle.model.network.NetworkFeedback;
import com.torletro.youcammakeup.Globals;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The feedback form (IntentLauncher.FeedbackIntentBuilder): the user's description and mail
 * address over the app and device facts of a FeedbackConfig ("FeedbackConfig" extra, else the one
 * the launcher prepared). The next step is the preview (openPreview), which sends it.
 */
public class EditFeedbackActivity extends BaseActivity {

    /** The request code of the preview step. */
    protected static final int REQUEST_PREVIEW = 48160;

    /** The config the launcher prepares off the main thread (LauncherActivity). */
    @Nullable
    private static volatile NetworkFeedback.FeedbackConfig sharedConfig;

    private NetworkFeedback.FeedbackConfig config;
    private EditText descriptionView;
    private EditText emailView;

    public static void setSharedConfig(@Nullable NetworkFeedback.FeedbackConfig config) {
        sharedConfig = config;
    }

    /** The prepared config, or one made now when the launcher prepared none. */
    public static NetworkFeedback.FeedbackConfig getFeedbackConfig() {
        final NetworkFeedback.FeedbackConfig prepared = sharedConfig;
        return prepared != null ? prepared : Globals.getFeedbackConfig();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_activity_edit_feedback);
        setTitle(R.string.bc_feedback_edit_title);

        // A copy, so the files added below stay with this feedback.
        final Serializable extra = getIntent().getSerializableExtra("FeedbackConfig");
        config = new NetworkFeedback.FeedbackConfig();
        config.copyFrom(extra instanceof NetworkFeedback.FeedbackConfig ? (NetworkFeedback.FeedbackConfig) extra : getFeedbackConfig());
        addExtraFiles(getIntent().getStringExtra("extraFilesInZip"));

        descriptionView = findViewById(R.id.feedbackDescription);
        emailView = findViewById(R.id.feedbackEmail);
        emailView.setText(getIntent().getStringExtra("UserEmail"));
        findViewById(R.id.feedbackNext).setOnClickListener(v -> onNext());
    }

    /** The builder's extra files (a JSON array of paths) go with the feedback. */
    private void addExtraFiles(@Nullable String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            final JSONArray paths = new JSONArray(json);
            for (int i = 0; i < paths.length(); i++) {
                config.attachmentPath.add(paths.getString(i));
            }
        } catch (JSONException e) {
            // A malformed list adds no files.
        }
    }

    /** A feedback needs a description; with one, the preview opens. */
    private void onNext() {
        final String description = descriptionView.getText().toString().trim();
        if (description.isEmpty()) {
            new android.app.AlertDialog.Builder(this)
                    .setMessage(R.string.bc_feedback_dialog_missing_description)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }
        openPreview(0, config, description, emailView.getText().toString().trim(), new ArrayList<>(), 0, false);
    }

    /** Opens the preview screen with the feedback; a subclass may open its own preview. */
    protected void openPreview(int previousImportance, NetworkFeedback.FeedbackConfig config, String feedbackDesc, String email,
                               ArrayList<Uri> imageUris, int feedbackPreviewRes, boolean isOneOnOne) {
        final Intent intent = new Intent(this, PreviewFeedbackActivity.class)
                .putExtra("FeedbackConfig", config)
                .putExtra("FeedbackDesc", feedbackDesc)
                .putExtra("FeedbackEmail", email)
                .putExtra("feedbackPreviewRes", feedbackPreviewRes)
                .putExtra("IsOneOnOne", isOneOnOne);
        startActivityForResult(intent, REQUEST_PREVIEW);
    }

    /** A sent feedback closes the form with the same result. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
