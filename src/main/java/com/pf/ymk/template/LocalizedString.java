/*
 * Holds one text in several locales, keyed by locale enum names, read from a JSON object or an XML
 * element and written back as JSON. Lookup for a Locale tries language plus country, then language
 * alone, then a Chinese fallback, then the default stored under "def"; empty values are never
 * stored.
 */
package com.pf.ymk.template;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.utility.LocaleDefaults;
import com.pf.common.utility.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class LocalizedString {
    /**
     * Maps each code in TemplateConsts.LocaleEnum.CODE_MAP to its constant name; translations are
     * stored under those names, not under the codes.
     */
    public final static Map<String, String> localeKeys = buildLocaleKeys();

    // Putting an empty value removes the key instead.
    public final Map<String, String> translations = new HashMap<String, String>() {
        @Override
        public String put(String key, String value) {
            // This keeps getValue returning null rather than "" for absent text, which lets
            // resolveLocale fall through to its next candidate.
            if (TextUtils.isEmpty(value)) {
                return remove(key);
            } else {
                return super.put(key, value);
            }
        }
    };

    public static Map<String, String> buildLocaleKeys() {
        Map<String, String> keys = new HashMap<>();
        for (Map.Entry<String, TemplateConsts.LocaleEnum> kv : TemplateConsts.LocaleEnum.CODE_MAP.entrySet()) {
            keys.put(kv.getKey(), kv.getValue().name());
        }
        return Collections.unmodifiableMap(keys);
    }

    public LocalizedString() {
    }

    public LocalizedString(String json) {
        if (!TextUtils.isEmpty(json)) {
            parseJson(json);
        }
    }

    public LocalizedString(Node root) {
        parseXml(root);
    }

    /**
     * optString yields "" for absent keys, which the map turns into removals; malformed JSON is
     * logged and leaves earlier entries in place.
     */
    public final void parseJson(@NonNull final String json) {
        try {
            JSONObject root = new JSONObject(json);
            for (Map.Entry<String, String> kv : localeKeys.entrySet()) {
                putValue(kv.getValue(), root.optString(kv.getValue()));
            }
            setDefaultValue(root.optString("def"));
        } catch (Throwable th) {
            Log.errorWithThrowable("LocalizedString", "[fromJSON]", th);
            Log.error("LocalizedString", json);
        }
    }

    /**
     * Nodes that are not elements are ignored, leaving the map unchanged.
     */
    public final void parseXml(final Node root) {
        if (root instanceof Element) {
            Element element = (Element) root;

            for (Map.Entry<String, String> kv : localeKeys.entrySet()) {
                NodeList entries = element.getElementsByTagName(kv.getValue());
                putValue(kv.getValue(), getFirstText(entries));
            }

            setDefaultValue(getFirstText(element.getElementsByTagName("def")));
        }
    }

    /**
     * Returns the trimmed value of the first child of the first matching element, or "" when
     * either is absent.
     */
    public static String getFirstText(final NodeList entries) {
        if (hasItem(entries, 0)) {
            Node metadataEntries = entries.item(0);
            NodeList items = metadataEntries.getChildNodes();
            if (hasItem(items, 0)) {
                Node value = items.item(0);
                return value.getNodeValue().trim();
            }
        }
        return "";
    }

    public static boolean hasItem(final NodeList list, int index) {
        return list != null && list.item(index) != null;
    }

    @Nullable
    public final String getValue(final String key) {
        return translations.get(key);
    }

    public String getDefaultValue() {
        return getValue("def");
    }

    public String getLocalizedValue() {
        return resolveLocale(LocaleDefaults.getCurrentLocale());
    }

    @Nullable
    public final String getValueByKey(String key) {
        String localeKey = localeKeys.get(key);
        return (localeKey != null) ? getValue(localeKey) : null;
    }

    /**
     * Example: for zh_TW it tries the code "zh_TW", then "zh", then the "cht" entry, then "def";
     * the two code steps apply only when localeKeys knows that code.
     */
    public final String resolveLocale(final Locale currentLocale) {
        String langCode = currentLocale.getLanguage();

        String translation = getValueByKey(langCode + "_" + currentLocale.getCountry());
        if (translation != null)
            return translation;

        translation = getValueByKey(langCode);
        if (translation != null)
            return translation;

        if ("zh".equals(langCode)) {
            translation = getValue("cht");
            if (translation != null)
                return translation;
        }

        return getDefaultValue();
    }

    public final String putValue(final String key, final String value) {
        return translations.put(key, value);
    }

    public void setDefaultValue(final String value) {
        putValue("def", value);
    }

    @NonNull
    public JSONObject toJson() {
        // Missing entries are written as "", so parseJson on the output restores the same set of
        // keys.
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> kv : localeKeys.entrySet()) {
                String value = getValue(kv.getValue());
                json.put(kv.getValue(), value != null ? value : "");
            }
            String defaultValue = getValue("def");
            json.put("def", defaultValue != null ? defaultValue : "");
        } catch(Throwable th) {
            Log.errorWithThrowable("LocalizedString", "[toJSON]", th);
        }

        return json;
    }
}
