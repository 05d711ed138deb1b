/*
 * Maps a pack item GUID to its localized titles and descriptions, keyed by language code.
 */
package com.torletro.youcammakeup.database.ymk.effect;

import java.util.HashMap;

public class EffectPackItemGuidToI18nMap extends HashMap<String /* pack_item_guid */, EffectPackItemI18nMap> {
}
