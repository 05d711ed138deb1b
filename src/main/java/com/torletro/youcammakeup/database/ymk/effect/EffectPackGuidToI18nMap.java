/*
 * Maps a pack GUID to that pack's localized names, keyed by language code.
 */
package com.torletro.youcammakeup.database.ymk.effect;

import java.util.HashMap;

public class EffectPackGuidToI18nMap extends HashMap<String /* pack_guid */, EffectPackI18nMap> {
}
