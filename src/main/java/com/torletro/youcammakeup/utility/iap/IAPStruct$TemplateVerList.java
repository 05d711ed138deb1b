package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

/**
 * Template version entry.
 */
public final class IAPStruct$TemplateVerList extends Model {
    public String type;
    public float ver;
    public float categoryVer;
    public String categoryType;

    public IAPStruct$TemplateVerList(String type, float ver, float categoryVer, String categoryType) {
        this.type = type;
        this.ver = ver;
        this.categoryVer = categoryVer;
        this.categoryType = categoryType;
    }

    /**
     * categoryVer stays 0 and categoryType stays null.
     */
    public IAPStruct$TemplateVerList(String type, float ver) {
        this.type = type;
        this.ver = ver;
    }

    /**
     * categoryType stays null.
     */
    public IAPStruct$TemplateVerList(String type, float ver, float categoryVer) {
        this.type = type;
        this.ver = ver;
        this.categoryVer = categoryVer;
    }
}
