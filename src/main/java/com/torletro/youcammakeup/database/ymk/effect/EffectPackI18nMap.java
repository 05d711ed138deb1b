package com.torletro.youcammakeup.database.ymk.effect;

import java.util.HashMap;

/**
 * Maps a language code to the localized pack name for one pack.
 */
public class EffectPackI18nMap extends HashMap<String /* language code */, String /* localized pack name */> {
}
