/*
 * Loads a sticker template from a JSON file in a folder, raises version 1 and 2 layouts to version
 * 3, and turns its raw lists into per-face data indexed by face slot. parseTemplate runs a fixed
 * chain: set folder paths, upgrade legacy fields, replace null lists and drop null items, bind
 * distortions to face stickers, expand the multi-face entries into one slot per face up to
 * maxFaceCount, give each slot a distortion, keep enabled extra events, then apply
 * feature-specific changes. Each step reads lists that earlier steps normalized, so the order
 * matters. Enum-typed string fields are parsed on first use and cached in transient fields.
 */
package com.pf.ymk.template;

import android.graphics.PointF;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.jniproxy.VN_Event_React;
import com.torletro.youcammakeup.jniproxy.VN_Event_Trigger;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.io.IO;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import com.torletro.youcammakeup.utility.networkcache.JsonConverter;
import proguard.annotation.KeepPublicClassMemberNames;
import validation.Preconditions2;

@Gsonlizable
public class FunStickerTemplate {

    private static final String TAG = "FunStickerTemplate";

    // be aware of version update.
    public static final int SUPPORTED_VERSION = 5;

    /**
     * One entry per face slot, filled by buildFaces; the same MultiFaceSticker object appears
     * several times when its face_count is above 1 or is 0.
     */
    @NonNull
    public final transient List<MultiFaceSticker> faces = new ArrayList<>();

    /**
     * Index-aligned with faces and padded with FaceDistortionSticker.EMPTY up to maxFaceCount by
     * linkFaceDistortions, or reset to all EMPTY entries by initFaceDistortions.
     */
    public final transient List<FaceDistortionSticker> faceDistortions = new ArrayList<>();

    /**
     * Shared instance that parseTemplate returns on any failure; isValidTemplate reports it
     * invalid while isSupported reports it supported.
     */
    public static final FunStickerTemplate EMPTY = new FunStickerTemplate();

    // ^*************************************************************************************^
    // v                                   VERSION 1 FIELDS                                  v
    // Deprecated: Multi-face sticker was moved to v2.
    @Deprecated
    private String look_guid;
    /**
     * Read only by upgradeFromV1, which wraps this list and look_guid into one MultiFaceSticker
     * with face_count 1.
     */
    @Deprecated
    private List<FaceSticker> face_sticker;
    // ^                                   VERSION 1 FIELDS                                  ^
    // ^*************************************************************************************^


    // ^*************************************************************************************^
    // v                                   VERSION 2 FIELDS                                  v
    private List<MultiFaceSticker> multi_face_sticker;
    // ^                                   VERSION 2 FIELDS                                  ^
    // ^*************************************************************************************^


    private List<FaceDistortionSticker> face_distortion;

    /**
     * Raw hint names; getActionHints and upgradeFromV2 parse them, keeping at most two recognized
     * values.
     */
    private List<String> action_hint;

    /**
     * Written by upgradeFromV2 for version 2 templates, and set to null when no hint maps to an
     * image.
     */
    private List<String> action_hint_image;

    private List<String> categories;

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private String thumbnail;

    /**
     * normalizeLists turns null into an empty list and drops null items, which validateTemplate
     * and resetTriggers then iterate.
     */
    private List<SceneSticker> scene_sticker;

    private String guid;
    /**
     * Rewritten to 3 by upgradeLegacyFields for version 1 and 2 templates; isSupported accepts 1
     * through SUPPORTED_VERSION.
     */
    private int version;
    /**
     * Stored with a trailing separator so prefixFileName can append file names directly.
     */
    public transient String folderPath;
    public transient String folderUrl;

    /**
     * After filterExtraEvents this holds only non-null events whose trigger and react both parse
     * to something other than NONE.
     */
    private List<ExtraEvent> extra_event;

    /**
     * Cache for getActionHints; null means the names were not parsed yet.
     */
    public transient List<ActionHint> actionHints;

    /**
     * Any exception, including a missing file or a null parse result, is logged and EMPTY is
     * returned, so callers check isValidTemplate instead of catching.
     */
    @NonNull
    public static FunStickerTemplate parseTemplate(@NonNull String templateFolderPath, @NonNull String templateFileName, int maxFaceCount, @NonNull Iterable<SupportedFeature> supportedFeatures) {
        try {
            FunStickerTemplate parsedTemplate = JsonConverter.fromJson(new FileInputStream(new File(templateFolderPath, templateFileName)), FunStickerTemplate.class);
            Preconditions2.checkNotNull(parsedTemplate, "parsed template is null!!! folder=" + templateFolderPath);
            Log.debug(TAG, "parseTemplate folder=" + templateFolderPath);

            // Both path and URL get the local folder with a trailing separator.
            parsedTemplate.setFolderPath(templateFolderPath);
            parsedTemplate.setFolderUrl(templateFolderPath);
            // Upgrading must come before normalizeLists, because upgradeFromV1 builds
            // multi_face_sticker from the version 1 fields that normalization then cleans.
            parsedTemplate.upgradeLegacyFields();
            parsedTemplate.normalizeLists();

            // Binding needs the non-null face_distortion and multi_face_sticker lists left by
            // normalizeLists; the returned leftover distortion becomes the fallback for faces with
            // no bound one.
            final FaceDistortionSticker defaultDistortion = parsedTemplate.matchFaceDistortions();
            // linkFaceDistortions walks faces, so it has to follow buildFaces.
            parsedTemplate.buildFaces(maxFaceCount);
            parsedTemplate.linkFaceDistortions(defaultDistortion, maxFaceCount);
            parsedTemplate.filterExtraEvents();

            // Ordinals of the trigger events the supported features cover; stickers using any of
            // them are switched to ALWAYS_ON below. Example: with MOUTH supported, a sticker whose
            // trigger_event is mouth_opening_event_once ends with trigger id 0.
            Collection<Integer> resetAwareEvents = Lists.newArrayList();
            for (SupportedFeature supportedFeature : supportedFeatures) {
                switch (supportedFeature) {
                    case EYE_BLINKING:
                        resetAwareEvents.add(BaseSticker.TriggerEvent.EYE_BLINKING_EVENT_ONCE.ordinal());
                        break;
                    case MOUTH:
                        resetAwareEvents.add(BaseSticker.TriggerEvent.MOUTH_CLOSED_STATE_REPEAT.ordinal());
                        resetAwareEvents.add(BaseSticker.TriggerEvent.MOUTH_CLOSING_EVENT_ONCE.ordinal());
                        resetAwareEvents.add(BaseSticker.TriggerEvent.MOUTH_OPENED_STATE_REPEAT.ordinal());
                        resetAwareEvents.add(BaseSticker.TriggerEvent.MOUTH_OPENING_EVENT_ONCE.ordinal());
                        break;
                    case FACE_DISTORTION:
                        // Replaces the slot distortions built above with maxFaceCount EMPTY
                        // entries and clears the bound distortion of every face sticker.
                        parsedTemplate.initFaceDistortions(maxFaceCount);
                        break;
                }
            }
            // With no collected events nothing could match, so the reset pass is skipped.
            if (!CollectionUtils.isCollectionEmpty(resetAwareEvents)) {
                parsedTemplate.resetTriggers(resetAwareEvents);
            }
            return parsedTemplate;
        } catch (Throwable t) {
            Log.errorWithThrowable(TAG, "parseTemplate folder=" + templateFolderPath, t);
            return EMPTY;
        }
    }

    /**
     * Constant names must equal the upper-cased strings in action_hint, since enumValueOf looks
     * them up by name.
     */
    @KeepPublicClassMemberNames
    @SuppressWarnings("unused")
    public enum ActionHint {
        NONE,
        MOUTH_OPEN,
        MULTIFACE,
        MULTIFACE3,
        BLINK
    }

    @Gsonlizable
    @SuppressWarnings("unused")
    public static final class FaceDistortionSticker extends StickerItem {
        /**
         * Shared placeholder used to pad faceDistortions; its used flag stays false because
         * matchFaceDistortions only marks distortions taken from the template list.
         */
        public static final FaceDistortionSticker EMPTY = new FaceDistortionSticker();

        /**
         * Compared with a face sticker's file_name by bindDistortion to decide which sticker the
         * distortion attaches to.
         */
        String reference_sticker_name;

        /**
         * Set to true only on the distortion that matchFaceDistortions picks as the default.
         */
        public transient boolean used;

        public boolean isUsed() {
            return used;
        }
    }

    @Gsonlizable
    @SuppressWarnings("unused")
    public static final class SceneSticker extends BaseSticker {

        String align_mode;

        int capInsetLeft;

        int capInsetTop;

        int capInsetRight;

        int capInsetBottom;

        /**
         * -1 means not parsed yet; getAlignMode stores the AlignMode ordinal, ALIGN_STRETCH for
         * missing or unknown names.
         */
        public transient int cachedAlignMode = -1;

        public final int getAlignMode() {
            if (cachedAlignMode < 0) {
                cachedAlignMode = parseEnum(align_mode, AlignMode.ALIGN_STRETCH).ordinal();
            }
            return cachedAlignMode;
        }

        public final int getCapInsetBottom() {
            return capInsetBottom;
        }

        public final int getCapInsetTop() {
            return capInsetTop;
        }

        @KeepPublicClassMemberNames
        public enum AlignMode {
            ALIGN_STRETCH,
            ALIGN_TOP,
            ALIGN_BOTTOM,
            ALIGN_CENTER
        }
    }

    @Gsonlizable
    @SuppressWarnings("unused")
    public static class BaseSticker extends StickerItem {

        /**
         * Set by bindDistortion when a distortion's reference_sticker_name equals this file_name;
         * initFaceDistortions clears it again.
         */
        public transient FaceDistortionSticker faceDistortion;

        @SuppressWarnings("WeakerAccess")
        String trigger_event;

        /**
         * -1 until getTriggerEvent parses trigger_event; resetTrigger writes 0, the ALWAYS_ON
         * ordinal, which passes the cache check so trigger_event is never read again.
         */
        public transient int triggerEventId = -1;

        public FaceDistortionSticker getFaceDistortion() {
            return faceDistortion;
        }

        public final int getTriggerEvent() {
            if (triggerEventId < 0) {
                triggerEventId = parseEnum(trigger_event, TriggerEvent.ALWAYS_ON).ordinal();
            }
            return triggerEventId;
        }

        /**
         * True only for the three once-events; a sticker reset by resetTrigger is never one-shot.
         */
        @SuppressWarnings("unused")
        public final boolean isOneShotEvent() {
            int eventId = getTriggerEvent();
            return eventId == TriggerEvent.EYE_BLINKING_EVENT_ONCE.ordinal() ||
                    eventId == TriggerEvent.MOUTH_OPENING_EVENT_ONCE.ordinal() ||
                    eventId == TriggerEvent.MOUTH_CLOSING_EVENT_ONCE.ordinal();
        }

        public void resetTrigger() {
            triggerEventId = TriggerEvent.ALWAYS_ON.ordinal();
        }

        /**
         * Ordinals are the ids returned by getTriggerEvent and compared in resetTriggers, so
         * reordering constants changes those ids.
         */
        @KeepPublicClassMemberNames
        public enum TriggerEvent {
            ALWAYS_ON,
            MOUTH_OPENED_STATE_REPEAT,
            MOUTH_OPENING_EVENT_ONCE,
            MOUTH_CLOSED_STATE_REPEAT,
            MOUTH_CLOSING_EVENT_ONCE,
            EYE_BLINKING_EVENT_ONCE,
        }
    }

    @Gsonlizable
    @SuppressWarnings("unused")
    public static final class FaceSticker extends BaseSticker {
        /**
         * filterAnchorPoints replaces null with an empty list and drops null points.
         */
        List<PointF> image_anchor_point;

        float model_depth_ratio;

        float model_scale_ratio;

        /**
         * Required: checkModelOffsets makes validation fail when it is null.
         */
        PointF model_offset;

        public List<PointF> getImageAnchorPoints() {
            return image_anchor_point;
        }

        public float getModelDepthRatio() {
            return model_depth_ratio;
        }

        public PointF getModelOffset() {
            return model_offset;
        }

        public float getModelScaleRatio() {
            return model_scale_ratio;
        }
    }

    /**
     * Passed to parseTemplate to pick which post-processing steps run.
     */
    public enum SupportedFeature {
        FACE_DISTORTION,
        EYE_BLINKING,
        MOUTH,
    }

    /**
     * Shared base of stickers and distortions; checkFileNames requires file_name to be non-empty.
     */
    @Gsonlizable
    private static class StickerItem {
        String file_name;

        public String getFileName() {
            return file_name;
        }

        /**
         * Plain concatenation, so the prefix needs its own trailing separator, as folderPath has
         * after setFolderPath.
         */
        public String prefixFileName(String pathPrefix)
        {
            return pathPrefix + file_name;
        }
    }

    @Gsonlizable
    @SuppressWarnings("unused")
    public static final class MultiFaceSticker {
        /**
         * Number of face slots this entry fills in buildFaces: 0 takes all remaining slots, a
         * negative value fills none and fails checkFaces.
         */
        int face_count;
        String look_guid;
        /**
         * normalizeLists replaces null with an empty list; getFaceStickers also guards null for
         * instances that did not go through it.
         */
        List<FaceSticker> face_sticker;

        @NonNull
        public List<FaceSticker> getFaceStickers() {
            return face_sticker == null ? Collections.<FaceSticker>emptyList() : face_sticker;
        }
    }

    @Gsonlizable
    @SuppressWarnings("unused")
    public static final class ExtraEvent {
        String trigger;

        String react;

        /**
         * Caches for getTrigger and getReact; null means not parsed yet.
         */
        public transient Trigger parsedTrigger;
        public transient React parsedReact;

        @KeepPublicClassMemberNames
        public enum Trigger {
            NONE,
            BY_MOUTH_OPEN,
            BY_EYE_BLINK;

            /**
             * Maps by ordinal, so constant order must line up with the values of the native
             * trigger enum.
             */
            public VN_Event_Trigger toVN() {
                return VN_Event_Trigger.swigToEnum(ordinal());
            }
        }

        @KeepPublicClassMemberNames
        public enum React {
            NONE,
            RESET_LOOK,
            SHIFT_LOOK,
            ;

            /**
             * Maps by ordinal, so constant order must line up with the values of the native react
             * enum.
             */
            public VN_Event_React toVN() {
                return VN_Event_React.swigToEnum(ordinal());
            }
        }

        /**
         * Missing or unknown names parse to NONE.
         */
        public React getReact() {
            if (parsedReact == null) {
                parsedReact = (React) parseEnum(react, React.NONE);
            }
            return parsedReact;
        }

        public Trigger getTrigger() {
            if (parsedTrigger == null) {
                parsedTrigger = (Trigger) parseEnum(trigger, Trigger.NONE);
            }
            return parsedTrigger;
        }

        /**
         * An event needs both a trigger and a reaction; filterExtraEvents keeps only events that
         * pass this test.
         */
        public boolean isEnabled() {
            return getTrigger() != Trigger.NONE &&
                   getReact() != React.NONE;
        }
    }

    /**
     * Parses once; after the first call actionHints is non-null, an empty list when action_hint is
     * missing.
     */
    public final List<ActionHint> getActionHints() {
        if (actionHints == null) {
            actionHints = parseEnumList(action_hint, actionHints, ActionHint.NONE);
        }
        return actionHints;
    }

    @NonNull
    public List<ExtraEvent> getExtraEvents() {
        return extra_event == null ? Collections.<ExtraEvent>emptyList() : extra_event;
    }

    public List<FaceDistortionSticker> getFaceDistortions() {
        return faceDistortions;
    }

    public String getGuid() {
        return guid;
    }

    @NonNull
    public List<MultiFaceSticker> getFaces() {
        return faces;
    }

    public String getFolderPath() {
        return folderPath;
    }

    @Override
    public String toString() {
        return JsonConverter.GSON.toJson(this);
    }

    @NonNull
    public List<SceneSticker> getSceneStickers() {
        return scene_sticker == null ? Collections.<SceneSticker>emptyList() : scene_sticker;
    }

    public boolean hasSceneStickers() {
        return !CollectionUtils.isCollectionEmpty(scene_sticker);
    }

    /**
     * Leaves exactly maxFaceCount EMPTY entries, none for zero or negative counts, and unlinks
     * every face sticker from its distortion, discarding what linkFaceDistortions built.
     */
    public final void initFaceDistortions(int maxFaceCount) {
        faceDistortions.clear();
        while (maxFaceCount > 0) {
            faceDistortions.add(FaceDistortionSticker.EMPTY);
            --maxFaceCount;
        }
        if (!CollectionUtils.isCollectionEmpty(faces)) {
            for (MultiFaceSticker face : faces) {
                for (FaceSticker faceSticker : face.getFaceStickers()) {
                    faceSticker.faceDistortion = null;
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public boolean isSupported() {
        return this == EMPTY || isVersionInRange(version);
    }

    /**
     * The result is cached after the first call, so later changes to guid, version or the lists
     * are not checked again.
     */
    public boolean isValidTemplate() {
        if (isValidated) {
            return isValid;
        }
        // EMPTY short-circuits to false without running any check.
        isValid = this != EMPTY && validateTemplate();
        isValidated = true;
        return isValid;
    }

    public static boolean isVersionInRange(int version) {
        // Example: version 5 passes, while 0 and 6 fail.
        return version > 0 && version <= SUPPORTED_VERSION;
    }

    @NonNull
    public static <T extends Enum<T>> T enumValueOf(String name,  @NonNull T defaultType) {
        try {
            return Enum.valueOf((Class<T>) defaultType.getClass(), name.toUpperCase(Locale.US));
        } catch (Throwable th) {
            Log.warn(TAG, "The name doesn't exist in input enum!!! class=" + defaultType.getClass() + ", name=" + name);
            return defaultType;
        }
    }

    @Nullable
    public static <T extends Enum<T>> List<T> parseEnumList(List<String> nameArray, @Nullable List<T> parsedEnumArray, final T defaultEnum) {
        if (parsedEnumArray != null)
            return parsedEnumArray;
        if (nameArray == null)
            return Collections.emptyList();
        return
            FluentIterable
            .from(nameArray)
            .transform(new Function<String, T>() {
                @Nullable
                @Override
                public T apply(String name) {
                    return (T) parseEnum(name, defaultEnum);
                }
            })
            // Do not return placeholder.
            .filter(new Predicate<T>() {
                @Override
                public boolean apply(T anEnum) {
                    return anEnum != defaultEnum;
                }
            })
            // Do not return too many.
            .limit(2)
            .toList();
    }

    @SuppressWarnings({"ConstantConditions", "unchecked"})
    public static Enum parseEnum(String anEnum, Enum other) {
        return enumValueOf(anEnum, other);
    }

    @SuppressWarnings("unchecked")
    public static void checkModelOffsets(Iterable<FaceSticker> faceStickers) {
        for (FaceSticker faceSticker : faceStickers) {
            Preconditions2.checkNotNull(faceSticker.model_offset, "model_offset == null");
        }
    }

    /**
     * Throws NullPointerException at the first empty or null file_name; validateTemplate catches
     * it and reports the template invalid.
     */
    public static void checkFileNames(Iterable<? extends StickerItem> stickerItems) {
        for (StickerItem stickerItem : stickerItems) {
            if (TextUtils.isEmpty(stickerItem.file_name))
                throw new NullPointerException("file_name is empty or null string.");
        }
    }

    /**
     * Attaches the distortion to the first sticker whose file_name equals reference_sticker_name
     * only, and reports whether any sticker matched.
     */
    public static boolean bindDistortion(final FaceDistortionSticker distortion, Iterable<? extends BaseSticker> stickers) {
        for (BaseSticker sticker : stickers) {
            if (Preconditions2.equal(distortion.reference_sticker_name, sticker.file_name)) {
                //noinspection UnnecessaryLocalVariable
                BaseSticker mS = sticker;
                mS.faceDistortion = distortion;
                return true;
            }
        }
        return false;
    }

    public static void filterAnchorPoints(Iterable<FaceSticker> faceStickers) {
        for (FaceSticker faceSticker : faceStickers) {
            if (faceSticker.image_anchor_point == null) {
                faceSticker.image_anchor_point = Collections.emptyList();
            } else {
                faceSticker.image_anchor_point = new ArrayList<>(Collections2.filter(faceSticker.image_anchor_point, Predicates.notNull()));
            }
        }
    }

    public final void setFolderPath(String folderPath) {
        this.folderPath = IO.ensureTrailingSeparator(folderPath);
    }

    public final void setFolderUrl(String folderUrl) {
        this.folderUrl = IO.ensureTrailingSeparator(folderUrl);
    }

    /**
     * Wraps the version 1 look_guid and face_sticker into one MultiFaceSticker with face_count 1
     * and sets version to 2, so upgradeFromV2 continues the chain.
     */
    public final void upgradeFromV1() {
        if (version == 1) {
            version = 2;
            multi_face_sticker = new ArrayList<>();
            MultiFaceSticker multiFaceSticker = new MultiFaceSticker();
            multiFaceSticker.face_count = 1;
            multiFaceSticker.look_guid = this.look_guid;
            multiFaceSticker.face_sticker =  this.face_sticker;
            multi_face_sticker.add(multiFaceSticker);
        }
    }

    // Derives the hint image file names from the version 2 action hints.
    public final void upgradeFromV2() {
        if (version == 2) {
            version = 3;
            // Passing null as the cache forces a fresh parse; at most two hints survive, so at
            // most two image names come out.
            List<ActionHint> v2ActionHints = parseEnumList(action_hint, null, ActionHint.NONE);
            if (v2ActionHints != null) {
                List<String> hintImageFileNames = new ArrayList<>();
                for (ActionHint anEnum : v2ActionHints) {
                    // Only the multi-face hints map to images; MOUTH_OPEN and BLINK add nothing.
                    switch (anEnum) {
                        case NONE:
                            break;
                        case MOUTH_OPEN:
                            break;
                        case MULTIFACE:
                            hintImageFileNames.add("multiface");
                            break;
                        case MULTIFACE3:
                            hintImageFileNames.add("multiface3");
                            break;
                    }
                }
                // No image names stores null instead of an empty list.
                action_hint_image = hintImageFileNames.isEmpty() ? null : hintImageFileNames;
            }
        }
    }


    /**
     * Cached result of validateTemplate, meaningful only once isValidated is true.
     */
    private boolean isValid;

    private boolean isValidated;

    /**
     * Runs the checks in order and stops at the first failure; any thrown exception becomes false.
     */
    public final boolean validateTemplate() {
        try {
            checkGuid();
            checkVersion();
            checkFileNames(scene_sticker);
            checkFaces();
            return true;
        } catch (Throwable th) {
            Log.warnWithThrowable(TAG, "Template validate failed.", th);
            return false;
        }
    }

    public final void checkGuid() {
        if (TextUtils.isEmpty(guid)) {
            throw new NullPointerException("GUID is empty or null string.");
        }
    }

    /**
     * Walks the expanded faces list, so an entry used for several slots is checked once per slot;
     * face_sticker lists are non-null after normalizeLists.
     */
    public final void checkFaces() {
        for (MultiFaceSticker face : faces) {
            if (face.face_count < 0) {
                throw new IllegalArgumentException("face_count < 0");
            }
            checkFileNames(face.face_sticker);
            checkModelOffsets(face.face_sticker);
        }
    }

    public final void checkVersion() {
        Preconditions.checkArgument(isSupported(), "Unsupported version!!! version=%d, SUPPORTED_VERSION=%d", version, SUPPORTED_VERSION);
    }

    /**
     * Sets every scene and face sticker whose current trigger id is in targetEvents to ALWAYS_ON;
     * a face sticker shared by several slots is visited once per slot, and resetting it again has
     * the same effect as once.
     */
    public final void resetTriggers(Collection<Integer> targetEvents) {
        if (!CollectionUtils.isCollectionEmpty(scene_sticker)) {
            for (SceneSticker sticker : scene_sticker) {
                if (targetEvents.contains(sticker.getTriggerEvent())) {
                    sticker.resetTrigger();
                }
            }
        }
        if (!CollectionUtils.isCollectionEmpty(faces)) {
            for (MultiFaceSticker face : faces) {
                for (FaceSticker faceSticker : face.getFaceStickers()) {
                    if (targetEvents.contains(faceSticker.getTriggerEvent())) {
                        faceSticker.resetTrigger();
                    }
                }
            }
        }
    }

    public final void upgradeLegacyFields() {
        // compatible upgrade.
        upgradeFromV1();
        // Runs after upgradeFromV1, so a version 1 template is raised to 2 and then to 3 in one
        // call.
        upgradeFromV2();
    }

    public final void filterExtraEvents() {
        if (extra_event == null) {
            extra_event = Collections.emptyList();
        } else {
            // Copies into a new list holding only non-null, enabled events.
            extra_event = new ArrayList<>(Collections2.filter(extra_event, Predicates.and(Predicates.notNull(), new Predicate<ExtraEvent>() {
                @Override
                public boolean apply(ExtraEvent input) {
                    return input.isEnabled();
                }
            })));
        }
    }

    /**
     * Appends one distortion per faces entry, the first bound distortion among that entry's
     * stickers or else defaultDistortion, then pads with EMPTY until maxFaceCount entries were
     * added. Example: faces [A, B], only B bound to D, default X and maxFaceCount 3 give [X, D,
     * EMPTY].
     */
    public final void linkFaceDistortions(FaceDistortionSticker defaultDistortion, int maxFaceCount) {
        for (MultiFaceSticker face : faces) {
            FaceDistortionSticker distortion = defaultDistortion;
            for (FaceSticker faceSticker : face.face_sticker) {
                if (faceSticker.faceDistortion != null) {
                    distortion = faceSticker.faceDistortion;
                    break;
                }
            }
            faceDistortions.add(distortion);
            --maxFaceCount;
        }
        while (maxFaceCount > 0) {
            faceDistortions.add(FaceDistortionSticker.EMPTY);
            --maxFaceCount;
        }
    }

    // Returns a default distortion.
    public final FaceDistortionSticker matchFaceDistortions() {
        // Each face entry takes at most one distortion, the first in list order that matches one
        // of its stickers, while one distortion may bind to several entries. Bound ones are
        // removed and the first leftover becomes the default. Example: [D1 refs a.png, D2 refs
        // b.png] with one entry holding a.png bind D1 and return D2.
        Collection<Integer> boundIndices = new HashSet<>();
        // Working on a copy leaves face_distortion itself unchanged while bound items are removed.
        List<FaceDistortionSticker> distortions = new ArrayList<>(face_distortion);
        // match and remove distortions from the list.
        for (Iterator<FaceDistortionSticker> iterator = distortions.iterator(); iterator.hasNext(); /* nothing */) {
            FaceDistortionSticker distortion = iterator.next();
            boolean isBound = false;
            int faceIndex = 0;
            for (MultiFaceSticker face : multi_face_sticker) {
                if (!boundIndices.contains(faceIndex)) {
                    if (bindDistortion(distortion, face.face_sticker)) {
                        boundIndices.add(faceIndex);
                        isBound = true;
                    }
                }
                ++faceIndex;
            }
            if (isBound) {
                iterator.remove();
            }
        }
        // EMPTY is returned when every distortion was bound or the list was empty.
        FaceDistortionSticker defaultDistortion = FaceDistortionSticker.EMPTY;
        // find the 1st option in the remain list.
        if (!distortions.isEmpty()) {
            defaultDistortion = distortions.get(0);
            defaultDistortion.used = true;
        }
        return defaultDistortion;
    }

    /**
     * Adds each entry face_count times, stopping once maxFaceCount slots are filled; face_count 0
     * fills all remaining slots and ends the walk. Example: entries A(1) and B(0) with
     * maxFaceCount 3 give [A, B, B].
     */
    public final void buildFaces(int maxFaceCount) {
        for (MultiFaceSticker face : multi_face_sticker) {
            int faceCount = face.face_count;
            if (faceCount == 0) {
                while (maxFaceCount > 0) {
                    faces.add(face);
                    --maxFaceCount;
                }
                maxFaceCount = 0;
            } else {
                while (faceCount > 0 && maxFaceCount > 0) {
                    --maxFaceCount;
                    --faceCount;
                    faces.add(face);
                }
            }
            if (maxFaceCount <= 0) {
                break;
            }
        }
    }

    public final void filterFaceDistortions() {
        if (face_distortion == null) {
            face_distortion = Collections.emptyList();
        } else {
            face_distortion = new ArrayList<>(Collections2.filter(face_distortion, Predicates.notNull()));
        }
    }

    /**
     * Also normalizes each entry's face_sticker list and its stickers' anchor points, so later
     * steps iterate without null checks.
     */
    public final void filterMultiFaceStickers() {
        if (multi_face_sticker == null) {
            multi_face_sticker = Collections.emptyList();
        } else {
            multi_face_sticker = new ArrayList<>(Collections2.filter(multi_face_sticker, Predicates.notNull()));
        }
        for (MultiFaceSticker multiFaceSticker : multi_face_sticker) {
            if (multiFaceSticker.face_sticker == null) {
                multiFaceSticker.face_sticker = Collections.emptyList();
            } else {
                multiFaceSticker.face_sticker = new ArrayList<>(Collections2.filter(multiFaceSticker.face_sticker, Predicates.notNull()));
            }
            filterAnchorPoints(multiFaceSticker.face_sticker);
        }
    }

    /**
     * Has to run before matchFaceDistortions and buildFaces, which iterate these lists directly.
     */
    public final void normalizeLists() {
        filterSceneStickers();
        filterFaceDistortions();
        filterMultiFaceStickers();
    }

    public final void filterSceneStickers() {
        if (scene_sticker == null) {
            scene_sticker = Collections.emptyList();
        } else {
            scene_sticker = new ArrayList<>(Collections2.filter(scene_sticker, Predicates.notNull()));
        }
    }
}
