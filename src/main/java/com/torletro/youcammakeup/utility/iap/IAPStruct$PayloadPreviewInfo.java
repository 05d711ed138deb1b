package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

import java.util.List;

/**
 * Preview page data; selectedIndex refers to a position in itemList.
 */
public final class IAPStruct$PayloadPreviewInfo extends Model {
    public String type;
    public String thumbnail;
    public String guid;
    public List<IAPStruct$PreviewInfoItem> itemList;
    public int itemSize;
    public int limit_times;
    public int selectedIndex;
    public String contentTitle;
    public String backAction;
    public String sourceType;
    public String group;
}
