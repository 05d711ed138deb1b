package com.torletro.youcammakeup.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;

import java.io.Serializable;
import java.util.UUID;

/**
 * The download store of one content category (the KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE that
 * ItemActionUnit, the accessory panels and ActionUrlHelper put on the intent): the web store's page
 * of that category, unless the intent names a page itself.
 */
public class ExtraDownloadActivity extends IAPWebViewActivity {

    /** The editing session the store's items are tried under (ActionUrlHelper.resetEditRecord). */
    public static final UUID SESSION_ID = UUID.randomUUID();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (TextUtils.isEmpty(getIntent().getStringExtra("RedirectUrl"))) {
            Serializable type = getIntent().getSerializableExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE");
            getIntent().putExtra("RedirectUrl", type instanceof CategoryType
                    ? IAPWebStoreHelper.buildStoreUrl(((CategoryType) type).categoryName, (String) null)
                    : IAPWebStoreHelper.getStoreUrl((String) null));
        }
        super.onCreate(savedInstanceState);
    }
}
