package com.torletro.youcammakeup.database.ymk.effect;

/**
 * One language's title and description of an item of an effect pack (a row of EffectPackItemI18nInfo).
 */
public final class EffectPackItemI18nInfo {
    public final String guid;
    public final String packGuid;
    public final String lang;
    public final String title;
    public final String description;

    public EffectPackItemI18nInfo(String guid, String packGuid, String lang, String title, String description) {
        this.guid = guid;
        this.packGuid = packGuid;
        this.lang = lang;
        this.title = title;
        this.description = description;
    }
}
