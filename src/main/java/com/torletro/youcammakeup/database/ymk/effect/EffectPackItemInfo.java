/*
 * Represents one effect item of a pack: three identifiers, the raw uiData and engineData JSON
 * strings, and parsed forms of both. The UI JSON is parsed once, in the constructor, unless the
 * Builder already supplies a parsed object. A parse failure is logged and replaced by an empty
 * EffectPackUiData, so thumbnail and locale lookups read empty defaults instead. The engine JSON
 * is parsed lazily by getEngineData or supplied up front through the Builder; both paths hold the
 * object's lock, and setEngineData refuses to overwrite a value already held. The public
 * constructor takes a Builder, which collects all values before build().
 */
package com.torletro.youcammakeup.database.ymk.effect;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.selfie.SelfieEffectLookup;
import com.google.common.base.Preconditions;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.torletro.youcammakeup.utility.networkcache.JsonConverter;
import validation.Preconditions2;

@Gsonlizable
public final class EffectPackItemInfo {

    public final String guid;
    public final String packGuid;
    public final String rootFolder;
    public final String uiData;
    public final String engineData;
    /**
     * Fixed at construction and never re-parsed, so it need not match uiData when the Builder
     * supplied both.
     */
    private final EffectPackUiData parsedUiData;
    /**
     * Copied from the Builder as is; 0 when the Builder never set it.
     */
    public final int templateFormat;

    /**
     * Null until getEngineData parses engineData or setEngineData stores a value; both are
     * synchronized on this object, so reads and writes of this field share one lock.
     */
    private EffectPackEngineData parsedEngineData;

    public EffectPackItemInfo(Builder builder) {
        this.guid = Preconditions2.checkNotNull(builder.guid);
        this.packGuid = Preconditions2.checkNotNull(builder.packGuid);
        this.rootFolder = Preconditions2.checkNotNull(builder.rootFolder);
        // uiData must be assigned before parsedUiData below, because parseUiData reads this field;
        // moving the assignment later would make it parse a null string.
        this.uiData = builder.uiData;
        this.engineData = builder.engineData;
        this.templateFormat = builder.templateFormat;
        // A ready-made parsedUiData from the Builder skips JSON parsing; otherwise uiData is
        // parsed here, once per instance.
        this.parsedUiData = builder.parsedUiData != null ? builder.parsedUiData : parseUiData();
        // Goes through setEngineData so its set-once check applies; with nothing supplied, parsing
        // waits for the first getEngineData call.
        if (builder.parsedEngineData != null) {
            setEngineData(builder.parsedEngineData);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    @NonNull
    public PackLocaleResolver getLocaleResolver() {
        // Creates a new resolver on every call from the name map, which is the empty map when
        // uiData failed to parse.
        return new PackLocaleResolver(parsedUiData.name);
    }

    /**
     * Parses engineData only while no value is held; if the converter yields null, the field stays
     * null and the next call parses again. Being synchronized keeps two threads from parsing at
     * the same time.
     */
    public synchronized EffectPackEngineData getEngineData() {
        if (parsedEngineData == null) {
            parsedEngineData = JsonConverter.DEFAULT.fromJson(engineData, EffectPackEngineData.class);
        }
        return parsedEngineData;
    }

    @NonNull
    public String getThumbnailPath() {
        if (!TextUtils.isEmpty(rootFolder)) {
            // TextUtils.isEmpty also treats null as empty, so a null field falls through to the
            // next branch.
            if (!TextUtils.isEmpty(parsedUiData.thumbnailAsia) && SelfieEffectLookup.isEastAsianRegion()) {
                return IO.ensureTrailingSeparator(rootFolder) + parsedUiData.thumbnailAsia;
            } else if (!TextUtils.isEmpty(parsedUiData.thumbnail)) {
                return IO.ensureTrailingSeparator(rootFolder) + parsedUiData.thumbnail;
            }
        }

        // Reached when rootFolder is empty or neither thumbnail name is usable; callers get ""
        // rather than null.
        return "";
    }

    /**
     * Catches every Throwable, parse errors and the null check alike, logs it, and returns a
     * default with empty strings and an empty name map. It reads only uiData, which is why the
     * constructor can call it.
     */
    public final EffectPackUiData parseUiData() {
        try {
            return Preconditions2.checkNotNull(JsonConverter.DEFAULT.fromJson(uiData, EffectPackUiData.class));
        } catch (Throwable e) {
            Log.errorWithThrowable("EffectPackItemInfo", "[parseUiData] failed", e);
            return new EffectPackUiData();
        }
    }

    public final synchronized void setEngineData(@NonNull EffectPackEngineData data) {
        // Guava's checkState throws IllegalStateException when a value is already held, including
        // one cached by an earlier getEngineData call, so this must run before the first
        // getEngineData.
        Preconditions.checkState(parsedEngineData == null, "already have a parsed EngineData");
        parsedEngineData = Preconditions2.checkNotNull(data);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Nested classes.

    @Gsonlizable
    public static final class EffectPackUiData {
        /**
         * Both thumbnail names are joined to rootFolder by getThumbnailPath; the no-argument
         * constructor gives the empty fallback that parseUiData returns on failure.
         */
        public final String thumbnail;
        /**
         * Handed unchanged to PackLocaleResolver by getLocaleResolver.
         */
        public final Map<String, String> name;
        public final String thumbnailAsia;

        public EffectPackUiData() {
            this.thumbnail = "";
            this.name = Collections.emptyMap();
            this.thumbnailAsia = "";
        }

        public EffectPackUiData(String thumbnail, String thumbnailAsia, Map<String, String> name) {
            this.thumbnail = thumbnail;
            this.name = name;
            this.thumbnailAsia = thumbnailAsia;
        }
    }

    /**
     * Only effectMode is set by the constructors; every other field is declared null, and neither
     * constructor assigns it.
     */
    @Gsonlizable
    public static final class EffectPackEngineData {
        public final String effectMode;

        public final String colorTable = null;
        public final List<EngineBlendLayer> preOutOfFaceBlend = null;
        public final Double outOfFaceBlur = null;
        public final List<EngineBlendLayer> outOfFaceBlend = null;
        public final List<EngineBlendLayer> postOutOfFaceBlend = null;
        public final EngineFrame frame = null;

        public EffectPackEngineData() {
            this.effectMode = null;
        }

        public EffectPackEngineData(String effectMode) {
            this.effectMode = effectMode;
        }

        /**
         * Element type of the three blend lists; image and mode are declared null.
         */
        @Gsonlizable
        public static final class EngineBlendLayer {
            public final String image = null;
            public final String mode = null;
        }

        @Gsonlizable
        public static final class EngineFrame {
            public final String image = null;
            public final EngineStretch stretch = null;
            /**
             * Four float values, all 0 when built by the no-argument constructor.
             */
            @Gsonlizable
            public static final class EngineStretch {
                public final float left;
                public final float top;
                public final float right;
                public final float bottom;

                public EngineStretch() {
                    this.left = 0;
                    this.top = 0;
                    this.right = 0;
                    this.bottom = 0;
                }
            }
        }
    }

    // Nested classes.
    ////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static final class Builder {
        /**
         * Mutable holder that the EffectPackItemInfo constructor reads once. guid, packGuid and
         * rootFolder pass through checkNotNull there; the two parsed fields are optional shortcuts
         * that skip JSON parsing.
         */
        public String guid;
        public String packGuid;
        public String rootFolder;
        public String uiData;
        public String engineData;
        public int templateFormat;
        public EffectPackUiData parsedUiData;
        public EffectPackEngineData parsedEngineData;

        /**
         * Each call builds a new instance; with parsedUiData unset, each build parses uiData
         * again.
         */
        public EffectPackItemInfo build() {
            return new EffectPackItemInfo(this);
        }

        public Builder setEngineData(String engineData) {
            this.engineData = engineData;
            return this;
        }

        public Builder setParsedEngineData(EffectPackEngineData parsedEngineData) {
            this.parsedEngineData = parsedEngineData;
            return this;
        }

        public Builder setGuid(String guid) {
            this.guid = guid;
            return this;
        }

        public Builder setPackGuid(String packGuid) {
            this.packGuid = packGuid;
            return this;
        }

        public Builder setRootFolder(String rootFolder) {
            this.rootFolder = rootFolder;
            return this;
        }

        public Builder setTemplateFormat(int templateFormat) {
            this.templateFormat = templateFormat;
            return this;
        }

        public Builder setUiData(String uiData) {
            this.uiData = uiData;
            return this;
        }

        public Builder setParsedUiData(EffectPackUiData parsedUiData) {
            this.parsedUiData = parsedUiData;
            return this;
        }
    }
}
