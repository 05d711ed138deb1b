/*
 * Appends a string map to a StringBuilder as a flat JSON-style object, writing keys in the map's
 * iteration order. Keys and values go between quote marks exactly as they are, with no character
 * escaping.
 */
package com.google.android.gms.common.util;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Utilities for easy building of common informative string representations of certain data objects.
 */
@KeepForSdk
public class MapUtils {
  @KeepForSdk
  public static void writeStringMapToJson(StringBuilder stringBuilder, HashMap<String, String> hashMap) {
    // First-entry flag: a comma goes before every entry but the first. An empty map gives {}, and
    // a=1, b=null gives {"a":"1","b":null}, in HashMap order.
    boolean z = true;
    stringBuilder.append("{");
    Iterator it = hashMap.keySet().iterator();
    while (it.hasNext()) {
      if (!z) {
        stringBuilder.append(",");
      }
      String str = (String) it.next();
      String str2 = (String) hashMap.get(str);
      if (z) {
        z = false;
      }
      stringBuilder.append("\"");
      stringBuilder.append(str);
      stringBuilder.append("\":");
      // A null value is written as the bare null literal, not as a quoted string.
      if (str2 == null) {
        stringBuilder.append("null");
      } else {
        stringBuilder.append("\"");
        stringBuilder.append(str2);
        stringBuilder.append("\"");
      }
    }
    stringBuilder.append("}");
  }
}
