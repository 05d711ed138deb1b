package com.torletro.youcammakeup.utility.iap;

import android.text.TextUtils;

import com.renvivel.model.Model;

public final class IAPStruct$PayloadDeeplinkPreviewInfo extends Model {
    public String contentTitle;
    public int itemSize;
    public int selectedIndex;

    /**
     * Empty or null titles become "", so the field is never null.
     */
    public IAPStruct$PayloadDeeplinkPreviewInfo(String contentTitle, int itemSize, int selectedIndex) {
        this.contentTitle = TextUtils.isEmpty(contentTitle) ? "" : contentTitle;
        this.itemSize = itemSize;
        this.selectedIndex = selectedIndex;
    }
}
