/*
 * Hosts a web page that drives consultation actions through a JavaScript bridge registered as
 * control. The page calls action with a command name and a JSON parameter string. showQRCode and
 * setConsultant parse that JSON into the small request classes and run a consultation command
 * using values from the launching intent. backToPreviousPage closes the screen. An empty page URL
 * shows an error dialog whose OK button finishes the activity.
 */
package com.torletro.youcammakeup.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.torletro.beautycircle.utility.js.JsCommand;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.consultation.ConsultationJsCommands;
import com.pf.common.AppContext;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.Log;

import java.util.concurrent.Callable;

import w.dialogs.AlertDialog;

public class QRCodeWebViewActivity extends WebViewerExActivity {
    @com.pf.common.gson.Gsonlizable
    private static final class TargetIdRequest {
        /**
         * Maps to the lower-case JSON key the page sends; if the key is missing, the field keeps
         * its initializer default.
         */
        @com.google.gson.annotations.SerializedName("targetid")
        private String targetId = "";
    }

    @com.pf.common.gson.Gsonlizable
    private static final class TargetPhotoRequest {
        @com.google.gson.annotations.SerializedName("targetid")
        private String targetId = "";

        @com.google.gson.annotations.SerializedName("photonumber")
        private int photoNumber = 0;
    }

    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    private String qrCodeUrl;
    private String consultantName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (null != intent) {
            // Each extra gates a bridge command: when the extra is absent or empty, the matching
            // command is ignored.
            qrCodeUrl = intent.getStringExtra("QR_CODE_URL");
            consultantName = intent.getStringExtra("CONSULTANT_NAME");
        }

        // With an empty page URL the dialog is the only way forward, and its OK button finishes
        // the activity.
        if (TextUtils.isEmpty(pageUrl)) {
            new AlertDialog.AlertDialogBuilder(this)
                    .setNoTitleStyle()
                    .setMessage(R.string.bc_dialog_title_error)
                    .setPositiveButton(R.string.dialog_Ok, this::onErrorDialogOk)
                    .show();
        }
    }

    private void onErrorDialogOk(DialogInterface dialog, int which) {
        finish();
    }

    @Override
    protected void setupWebView(WebView webView) {
        super.setupWebView(webView);
        // The page reaches JsBridge.action by calling control.action(command, params).
        webView.addJavascriptInterface(new JsBridge(), "control");
    }

    @Override
    protected boolean handleBack() {
        // Finishes before delegating to the base back handling, and reports the back as handled
        // whatever the base class does.
        finish();
        super.handleBack();
        return true;
    }

    private class JsBridge {
        @JavascriptInterface
        public void action(final String command, final String params) {
            // Runs on the WebView's bridge thread, not the UI thread. Commands match
            // case-insensitively, and unknown ones are ignored.
            Log.debug("QRCodeWebViewActivity", "action command " + command + " params " + params);

            if ("showQRCode".equalsIgnoreCase(command) && !TextUtils.isEmpty(qrCodeUrl)) {
                executeJsCommand(new Callable<JsCommand.Result>() {
                    @Override
                    public JsCommand.Result call() throws Exception {
                        // Pairs the page's targetid with the QR code URL from the intent.
                        TargetPhotoRequest request = gson.fromJson(params, TargetPhotoRequest.class);
                        return ConsultationJsCommands.showQrCode(qrCodeUrl, request.targetId);
                    }
                });
            } else if ("setConsultant".equalsIgnoreCase(command) && !TextUtils.isEmpty(consultantName)) {
                executeJsCommand(new Callable<JsCommand.Result>() {
                    @Override
                    public JsCommand.Result call() throws Exception {
                        TargetIdRequest targetIdRequest = gson.fromJson(params, TargetIdRequest.class);
                        return ConsultationJsCommands.setConsultant(targetIdRequest.targetId, consultantName);
                    }
                });
            } else if ("backToPreviousPage".equalsIgnoreCase(command)) {
                // Posts to the main thread, wrapped in an access check on this activity, before
                // handleBack finishes the screen.
                AppContext.runOnUiThread(AccessChecker.wrap(AccessChecker.of(QRCodeWebViewActivity.this), new Runnable() {
                    @Override
                    public void run() {
                        QRCodeWebViewActivity.this.handleBack();
                    }
                }));
            }
        }
    }
}
