package com.torletro.youcammakeup.database.ymk.effect;

/**
 * One language's name of an effect pack (a row of EffectPackI18nInfo).
 */
public final class EffectPackI18nInfo {
    public final String packGuid;
    public final String lang;
    public final String name;

    public EffectPackI18nInfo(String packGuid, String lang, String name) {
        this.packGuid = packGuid;
        this.lang = lang;
        this.name = name;
    }
}
