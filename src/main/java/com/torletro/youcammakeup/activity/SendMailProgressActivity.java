/*
 * Shows a send-mail status screen that never sends anything. On creation it inflates the layout,
 * wires the toolbar back button, looks up three views and then checks connectivity once. With no
 * connection it hides the sending text and progress bar and shows a network-unavailable message.
 * With a connection it hides the same two views and leaves the information text showing whatever
 * the layout gives it. init must run after setContentView, because the lookups and the later
 * visibility calls need the inflated views.
 */
package com.torletro.youcammakeup.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.NetworkUtils;

/**
 * Send Mail progress page without sending mail
 */
public class SendMailProgressActivity extends BaseFragmentActivity {

    public View sendingMailText;
    public ProgressBar progressBar;
    public TextView sendMailInformation;

    private void init()
    {
        View backView = this.findViewById(R.id.topToolBarBackBtnContainer);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        sendMailInformation = (TextView) findViewById(R.id.send_mail_information);
        sendingMailText = findViewById(R.id.sending_mail_text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_mail);
        init();
        // Runs only once here, so the screen does not change if connectivity changes later.
        checkNetworkAvailability();
    }

    public final void onNetworkAvailable() {
        // Only the information text is shown.
        showInformationOnly();
    }

    public final void showNetworkUnavailable() {
        sendingMailText.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        sendMailInformation.setVisibility(View.VISIBLE);
        sendMailInformation.setText(R.string.network_not_available);
    }

    public final void showInformationOnly() {
        sendingMailText.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        sendMailInformation.setVisibility(View.VISIBLE);
    }


    public final void checkNetworkAvailability() {
        if (!NetworkUtils.isNetworkConnected(Globals.getAppContext())) {
            this.showNetworkUnavailable();
        } else
            this.onNetworkAvailable();
    }
}
