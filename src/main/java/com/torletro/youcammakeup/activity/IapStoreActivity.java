package com.torletro.youcammakeup.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;

import java.util.Collections;

/**
 * The subscription store page: the web store opened from a trigger ("iap_store_source", see IapIntentFactory).
 * Its result carries "is_subscribe_success".
 */
public class IapStoreActivity extends IAPWebViewActivity {

    public static Intent createIntent(Context context, String source) {
        return IapIntentFactory.createIntent(context, source, Collections.<String, String>emptyMap());
    }

    public static Intent createIntentWithParams(Context context, String source) {
        return createIntent(context, source);
    }

    public static void startWithSource(Activity activity, String source) {
        activity.startActivity(createIntent(activity, source));
    }

    public static void startWithParams(Activity activity, String source) {
        startWithSource(activity, source);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The store page of the trigger, unless the intent names a page itself.
        if (TextUtils.isEmpty(getIntent().getStringExtra("RedirectUrl"))) {
            getIntent().putExtra("RedirectUrl", IAPWebStoreHelper.getStoreUrl(IapIntentFactory.getSource(getIntent())));
        }
        super.onCreate(savedInstanceState);
    }
}
