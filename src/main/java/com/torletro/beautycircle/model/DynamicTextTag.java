package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One entry of a Beauty Circle result's "dyTxts" list: a text that the posts' tags show in place
 * of a tag (NetworkCommon hands the map to every {@link PostBase} result's tags). The entry's
 * fields (its tag and text) have no names, so an entry carries none.
 */
public class DynamicTextTag extends Model {

    /**
     * The entries' texts by tag. Entries carry no fields here, so
     * the map has no entry to take from them: it is empty, never null.
     */
    public static Map<String, String> toMap(List<DynamicTextTag> tags) {
        return new LinkedHashMap<>();
    }
}
