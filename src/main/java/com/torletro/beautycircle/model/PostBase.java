package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

import java.util.Map;

/**
 * Base of a Beauty Circle post read from a server result: NetworkCommon fills its tags' dynamic
 * texts. Only the members NetworkCommon uses.
 */
public class PostBase extends Model {
    public Tags tags;

    /** A post's tags. */
    public static class Tags extends Model {
        /** The result's dynamic texts by tag (shared by all posts of one result); not read from JSON. */
        public transient Map<String, String> dynamicTextMap;
    }
}
