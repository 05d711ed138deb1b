package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

import java.util.List;

/**
 * One preview entry with its thumbnails.
 */
public final class IAPStruct$PreviewInfoItem extends Model {
    public String type;
    public String guid;
    public String thumbnail;
    public String download;
    public List<String> thumbnails;
}
