/*
 * Builds and shows a call prompt dialog whose message highlights a given text in pink. For metered
 * calls by a signed-in user, it also shows the coin rate and how many minutes the balance covers.
 * The Builder collects listeners, cancel behavior, the rate and a prompt string chosen by where
 * the call starts, and build copies them into the dialog's final fields. Views are bound in
 * onCreate, so updateCallInfo relies on the dialog having been created. Back dismisses the dialog
 * and then calls the cancel listener, while the call button gets the call listener directly.
 */
package com.torletro.youcammakeup.widgetpool.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.beautycircle.utility.AccountManager;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.NumberUtils;

import app.dialog.BaseDialog;

/**
 * Dialog prompting the user to start a video consultation call.
 */
public class BrandCallDialog extends BaseDialog {
    private TextView coinPerMinView;
    private TextView balanceView;
    private View coinPerMinArea;

    private final Activity activity;
    private final View.OnClickListener callListener;
    private final View.OnClickListener cancelListener;
    private final int coinPerMin;
    private final String highlightText;
    private final int promptRes;
    private final boolean unlimitedCall;

    private BrandCallDialog(Builder builder) {
        super(builder.activity, builder.layoutRes, 0);
        activity = builder.activity;
        callListener = builder.callListener;
        cancelListener = builder.cancelListener;
        highlightText = builder.message;
        coinPerMin = builder.coinPerMin;
        unlimitedCall = builder.unlimitedCall;
        promptRes = builder.promptRes;

        setOnDismissListener(builder.dismissListener);

        // One flag controls both outside-touch and back-key cancellation, and it stays false
        // unless setCancelable2 is called.
        setCanceledOnTouchOutside(builder.cancelable);
        setCancelable(builder.cancelable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
    }

    private void bindViews() {
        TextView prompt = (TextView) findViewById(R.id.prompt);
        ImageView backButton = (ImageView) findViewById(R.id.btnBack);
        View callButton = findViewById(R.id.btnCall);
        coinPerMinView = (TextView) findViewById(R.id.coinPerMin);
        balanceView = (TextView) findViewById(R.id.balancePrompt);
        coinPerMinArea = findViewById(R.id.coinPerMinArea);

        // Assumes the prompt's only placeholder is its first % sign. The span starts there in the
        // formatted text and covers highlightText's length; for example, "Call %s now" with "Lux"
        // formats to "Call Lux now" and colors indices 5 to 8.
        String call_text = String.format(activity.getResources().getString(promptRes), highlightText);
        Spannable spannable = new SpannableString(call_text);
        int start = activity.getResources().getString(promptRes).indexOf("%");
        int end = start + highlightText.length();
        spannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.call_panel_text_color_pink)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        prompt.setText(spannable);
        updateCallInfo();

        backButton.setOnClickListener(this::onBackClick);

        callButton.setOnClickListener(callListener);
    }

    /**
     * Dismisses before notifying, so the cancel listener runs with the dialog already closing.
     */
    private void onBackClick(View view) {
        dismiss();
        if (cancelListener != null)
            cancelListener.onClick(view);
    }

    public void updateCallInfo() {
        // Rate and balance show only for metered calls with an account token and a nonzero rate;
        // the zero check also keeps the division below from dividing by zero.
        if (!unlimitedCall && AccountManager.getAccountToken() != null && coinPerMin != 0) {
            balanceView.setVisibility(View.VISIBLE);
            coinPerMinArea.setVisibility(View.VISIBLE);
            coinPerMinView.setText(String.format(activity.getResources().getString(R.string.coin_per_min), String.valueOf(coinPerMin)));
            // Minutes are total credit divided by the rate, rounded down: 250 coins at 30 per
            // minute shows 8 minutes and 250 coins.
            balanceView.setText(String.format(activity.getResources().getString(R.string.your_call_minutes_available),
                    String.valueOf(getTotalCredit() / coinPerMin),
                    String.valueOf(getTotalCredit())));
        } else {
            // The rate area keeps its space while hidden, but the balance line gives its space up.
            coinPerMinArea.setVisibility(View.INVISIBLE);
            balanceView.setVisibility(View.GONE);
        }
    }

    /**
     * Total coins are regular credit plus time-limited coins; missing account info or a missing
     * credit record counts as zero.
     */
    private static long getTotalCredit() {
        UserInfo user = AccountManager.getAccountInfo();
        if (user == null || user.credit == null) {
            return 0;
        }
        return NumberUtils.toLong(user.credit.credit) + NumberUtils.toLong(user.credit.timeLimitCoin);
    }

    public enum CallFromWhere {
        BRAND,
        BA
    }

    public static class Builder {
        private final Activity activity;
        private final int layoutRes;
        private View.OnClickListener callListener;
        private View.OnClickListener cancelListener;
        private DialogInterface.OnDismissListener dismissListener;
        private boolean cancelable;
        private int coinPerMin;

        private String message;
        private int promptRes;
        private boolean unlimitedCall;

        /**
         * The layout is fixed; callFromWhere only picks the prompt string, BA for the adviser
         * start text and BRAND for the consultation text.
         */
        public Builder(Activity activity, boolean unlimitedCall, String message, CallFromWhere callFromWhere) {
            this.activity = activity;
            this.unlimitedCall = unlimitedCall;
            this.message = message;
            layoutRes = R.layout.dialog_one_to_one_call;

            switch (callFromWhere) {
                case BA:
                    this.promptRes = R.string.start_video_consultation_with_beauty_adviser;
                    break;
                case BRAND:
                    this.promptRes = R.string.make_video_consultation_with_a_beauty_adviser;
                    break;
            }
        }

        public Builder setCallListener(final View.OnClickListener callListener) {
            this.callListener = callListener;
            return this;
        }

        public Builder setCancelListener(View.OnClickListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setCancelable2(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCoinPerMin(int coinPerMin) {
            this.coinPerMin = coinPerMin;
            return this;
        }

        public BrandCallDialog build() {
            return new BrandCallDialog(this);
        }

        /**
         * Builds and shows in one call, returning the dialog so callers can later call
         * updateCallInfo or dismiss it.
         */
        public BrandCallDialog show() {
            BrandCallDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
