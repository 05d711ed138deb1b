/*
 * Parses paged JSON responses into typed result lists. Each result class reads the raw JSON in its
 * constructor. The subclasses first call the no-arg base constructor to null the shared fields,
 * then read their own keys. When the element type is a PostBase, the "dyTxts" tags are turned into
 * one map and attached to each post's tags. Any exception inside a constructor is logged and
 * leaves results as an empty list.
 */
package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.model.DynamicTextTag;
import com.torletro.beautycircle.model.PostBase;
import com.renvivel.model.Model;
import com.pf.common.utility.Log;
import com.pf.common.utility.CollectionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Define all network return value only for Common part.
 */
public class NetworkCommon {

    /**
     * One page of results; the no-arg constructor leaves totalSize, results and seq null for
     * subclasses to fill.
     */
    public static class BaseResult<T> {
        public Integer totalSize;
        public ArrayList<T> results;
        public String seq;
        public List<DynamicTextTag> dynamicTextTags;   // build into tags

        public BaseResult() {
            totalSize = null;
            results = null;
            seq = null;
        }

        /**
         * A missing "totalSize" becomes 0 and a missing "seq" becomes null. A missing "results"
         * array throws, and the catch then sets totalSize to 0 and results to empty, while a seq
         * already read stays set.
         */
        public BaseResult(final Class<T> clazz, final String rawJson) {
            try {
                final JSONObject jsonObj = new JSONObject(rawJson);
                totalSize = jsonObj.optInt("totalSize", 0);
                seq = jsonObj.optString("seq", null);
                results = Model.toList(clazz, jsonObj.getJSONArray("results"));

                // Special processing for PostBase class *Tags*::*DynamicText* feature
                dynamicTextTags = Model.toList(DynamicTextTag.class, jsonObj.optJSONArray("dyTxts"));
                // The map is built only for PostBase element types and only when dyTxts is
                // non-empty. The same map instance is assigned to every post whose tags are
                // non-null, and posts without tags are skipped.
                if (PostBase.class.isAssignableFrom(clazz) && !CollectionUtils.isCollectionEmpty(dynamicTextTags)) {
                    final Map<String, String> dynamicTextMap = DynamicTextTag.toMap(dynamicTextTags);
                    // The raw cast lets the list be walked as PostBase; it holds because the check
                    // above confirmed that clazz is a PostBase type.
                    if (null != results) for (PostBase value : (ArrayList<PostBase>) (ArrayList) results) {
                        if (null != value && null != value.tags) value.tags.dynamicTextMap = dynamicTextMap;
                    }
                }
            }
            catch (Exception ex) {
                Log.e(ex);
                totalSize = 0;
                results = new ArrayList<T>();
            }
        }
    }

    public static class SimpleResult<T extends Model> extends BaseResult<T> {
        public SimpleResult() {
            super();
        }

        /**
         * Reads only the results array, so totalSize and seq stay null even on success. A failure
         * empties results without touching totalSize.
         */
        public SimpleResult(final Class<T> clazz, final String rawJson) {
            super();
            try {
                final JSONObject jsonObj = new JSONObject(rawJson);
                results = Model.toList(clazz, jsonObj.getJSONArray("results"));
            }
            catch (Exception ex) {
                Log.e(ex);
                results = new ArrayList<T>();
            }
        }
    }

    public static class TimedResult<T extends Model> extends BaseResult<T> {
        public Date currentTime = null;

        public TimedResult(final Class<T> clazz, final String rawJson) {
            super();
            try {
                final JSONObject jsonObj = new JSONObject(rawJson);
                totalSize = jsonObj.optInt("totalSize", 0);
                // An absent or zero currentTime leaves currentTime null rather than giving a Date
                // at the epoch; any other value is read as milliseconds since the epoch.
                final long timeMillis = jsonObj.optLong("currentTime", 0);
                if (0 != timeMillis) currentTime = new Date(timeMillis);
                final JSONArray result = jsonObj.getJSONArray("results");
                Log.debugCallSite("Success on getting result; totalSize: ", totalSize);
                results = Model.toList(clazz, result);
            }
            catch (Exception ex) {
                Log.e(ex);
                totalSize = 0;
                results = new ArrayList<T>();
            }
        }
    }

    /**
     * Group results
     */
    public static class GroupResult<T extends Model> extends BaseResult<T> {
        // group info
        public String groupId;
        public Long next;
        public String seq2;

        public String source;
        public String evtTitle;
        public EvtMeta evtMeta;

        public GroupResult(final Class<T> clazz, final String rawJson) {
            super();
            groupId = null;
            next = null;
            seq2 = null;
            source = null;
            evtTitle = null;
            evtMeta = null;

            try {
                final JSONObject jsonObj = new JSONObject(rawJson);
                totalSize = jsonObj.optInt("totalSize", 0);

                // A missing groupId becomes "NOT_DEFINED" and a missing next becomes 0 rather than
                // null. The response's seq is stored in seq2, while the inherited seq stays null.
                groupId = jsonObj.optString("groupId", "NOT_DEFINED");
                next = jsonObj.optLong("next", 0);
                seq2 = jsonObj.optString("seq", null);

                source = jsonObj.optString("lSrc", null);

                evtTitle = jsonObj.optString("evtTitle", null);
                evtMeta = Model.parseModel(EvtMeta.class, jsonObj.optString("evtMeta"));

                // Tags go into dynamicTextTags2, so the inherited dynamicTextTags stays null for
                // group results.
                dynamicTextTags2 = Model.toList(DynamicTextTag.class, jsonObj.optJSONArray("dyTxts"));

                final JSONArray result = jsonObj.getJSONArray("results");
                Log.debugCallSite("Success on getting result; totalSize: ", totalSize);
                results = Model.toList(clazz, result);

                // Special processing for PostBase class *Tags*::*DynamicText* feature
                if (PostBase.class.isAssignableFrom(clazz) && !CollectionUtils.isCollectionEmpty(dynamicTextTags2)) {
                    final Map<String, String> dynamicTextMap = DynamicTextTag.toMap(dynamicTextTags2);
                    if (null != results) for (T value : results) {
                        PostBase castValue;
                        // The cast cannot fail here because clazz was checked above to be a
                        // PostBase type.
                        if (null != value && null != (castValue = (PostBase) value) && null != castValue.tags) {
                            castValue.tags.dynamicTextMap = dynamicTextMap;
                        }
                    }
                }
            }
            catch (final Exception ex) {
                Log.e(ex);
                totalSize = 0;
                results = new ArrayList<T>();
            }
        }

        public List<DynamicTextTag> dynamicTextTags2;
    }

    public static class EvtMeta extends Model implements Model.Parsable {
        public String bgColor;
    }
}
