/*
 * Runs a native skin-analysis engine over one stored photo at a time. setModels loads model files
 * and fills supportedFeatureSet; detectFace then resets the engine and stores the photo and its
 * face alignment; analyzeSkin scores requested features and records them in analyzedFeatureSet;
 * getAnalyzedImage draws those features on a copy of the photo, and getOverallScore combines every
 * feature analyzed since the last detectFace. The Async variants run these methods on a scheduler
 * backed by one thread, so calls on the shared image, alignment and feature sets do not overlap. A
 * false result from a native call becomes an IllegalStateException.
 */
package skincare;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pf.common.AppContext;
import app.convert.FileConverter;

import com.torletro.youcammakeup.core.ImageBufferBridge;
import com.torletro.youcammakeup.core.VenusLibraryPath;
import com.torletro.youcammakeup.core.VenusModelFile;
import com.torletro.youcammakeup.core.VenusPhotoHolder;
import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.jniproxy.CUISkinCareAI;
import com.torletro.youcammakeup.jniproxy.VenusPhotoFaceAlignData;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.pf.common.io.IO;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.Single;

import threading.NamedThreadFactory;

import io.reactivex.schedulers.Schedulers;

public final class SkinCareAiEngine {
    /**
     * Keys for the two base models; setModelPaths resolves both on every call and looks only these
     * keys up in the override map for them.
     */
    private static final String SKIN_MAP_MODEL_KEY = "SKIN_MAP_MODEL_KEY",
            SKIN_AGE_MODEL_KEY = "SKIN_AGE_MODEL_KEY";
    private static final String TAG = "SkinCareAiEngine";
    /**
     * Names setModelPaths can resolve: the two base keys followed by the fifteen per-feature names
     * it looks up.
     */
    public static final List<String> supportedFeatures = ImmutableList.copyOf(new String[]{SKIN_MAP_MODEL_KEY, SKIN_AGE_MODEL_KEY,
            "dark_circle", "moisture", "oiliness", "redness", "texture", "wrinkle", "age_spot", "acne",
            "eye_bag", "dark_circle_v2", "pore", "radiance", "firmness", "droopy_upper_eyelid", "droopy_lower_eyelid",});

    //<editor-fold desc="Member variables">
    public final Scheduler scheduler = Schedulers.from(createExecutor());

    // Access to the engine is serialized by the single-thread scheduler above.
    public final CUISkinCareAI engine;
    /**
     * setModels only adds to this set; analyzeSkin and getAnalyzedImage reject any requested
     * feature outside it.
     */
    public final Collection<String> supportedFeatureSet = new HashSet<>(supportedFeatures.size());
    /**
     * Features scored for the current image: analyzeSkin adds to it, detectFace clears it, and
     * getOverallScore and getAnalyzedImage require it.
     */
    public final Collection<String> analyzedFeatureSet = new HashSet<>();
    /**
     * Alignment from the last detectFace; null before the first call and after a failed one, and
     * passed to every analyzeSkin call.
     */
    public VenusPhotoFaceAlignData faceAlignData;
    /**
     * Photo stored by the last detectFace; detectFace recycles the previous one, and
     * checkImageValid guards its readers.
     */
    public Bitmap image;
    //</editor-fold>

    @WorkerThread
    public SkinCareAiEngine() {
        // libraryPath runs a file conversion first; the engine is then built with the resulting
        // library path and the shared photo holder.
        this.engine = new CUISkinCareAI(libraryPath(), VenusPhotoHolder.getInstance());
    }

    public static ExecutorService createExecutor() {
        final ScheduledThreadPoolExecutor s;
        // With core and maximum size both 1, a second task waits in the queue, which keeps the
        // mutable fields, not just engine, to one thread at a time.
        s = new ScheduledThreadPoolExecutor(1, NamedThreadFactory.named("SkinCareAiEngineSerialExecutor"));
        // With allowCoreThreadTimeOut below, the idle thread ends after 5 seconds and a new one
        // starts for the next task.
        s.setKeepAliveTime(5, TimeUnit.SECONDS);
        s.setMaximumPoolSize(1);
        s.allowCoreThreadTimeOut(true);
        return s;
    }


    public static String libraryPath() {
        // Runs before the path is built; the result is the native library directory, with a
        // trailing separator ensured, followed by libvenus.so.
        FileConverter.convertFile(AppContext.getContext(), "venus");

        final String libDir = IO.ensureTrailingSeparator(VenusLibraryPath.getNativeLibDir());
        return libDir + "libvenus.so";
    }

    /**
     * @throws IllegalArgumentException Thrown when at least one feature is unsupported.
     */
    public Single<Bitmap> analyzeImageAsync(@NonNull final List<String> features) {
        // fromCallable defers the work until subscription, so exceptions from getAnalyzedImage
        // reach the subscriber through onError rather than this call.
        return Single.fromCallable(() -> getAnalyzedImage(features))
                .subscribeOn(scheduler);
    }

    /**
     * @throws IllegalStateException Thrown when a valid report can't be made.
     * @see SkinCareAiEngine#getOverallScore()
     */
    public Single<SkinScoreReport> getOverallScoreAsync() {
        // Reports only features analyzed when it runs, so it should be subscribed after the
        // analyzeSkin work it depends on has been scheduled.
        return Single.fromCallable(this::getOverallScore)
                .subscribeOn(scheduler);
    }

    /**
     * @throws IllegalArgumentException Thrown when at least one feature is unsupported.
     * @see SkinCareAiEngine#analyzeSkin(List)
     */
    public Single<List<SkinFeatureResult>> getSkinAnalysisAsync(@NonNull final List<String> features) {
        // Checked at call time, unlike the feature checks inside analyzeSkin, which reach the
        // subscriber as an error.
        Objects.requireNonNull(features, "features can't be null");
        return Single.<List<SkinFeatureResult>>fromCallable(() -> analyzeSkin(features))
                .subscribeOn(scheduler);
    }

    public Single<SkinCareAiEngine> setModelsAsync(Collection<String> features, Map<String, String> customizedModelPaths) {
        // On a fresh engine this must finish before any analysis, or every feature fails the check
        // against the empty supportedFeatureSet.
        return Single.fromCallable(() -> setModels(features, customizedModelPaths))
                .subscribeOn(scheduler);
    }

    public Single<Rect> detectFaceAsync(@NonNull final Bitmap bitmap) {
        // Starts a new session: features analyzed before this runs are discarded and must be
        // analyzed again.
        return Single.fromCallable(() -> detectFace(bitmap))
                .subscribeOn(scheduler);
    }

    public Single<SkinCareAiEngine> setOptionsAsync(Map<String, String> options) {
        // setOptions skips entries whose name or value is empty and forwards the rest to the
        // native engine.
        return Single.fromCallable(() -> setOptions(options))
                .subscribeOn(scheduler);
    }

    /**
     * @throws IllegalArgumentException Thrown when at least one feature is unsupported or not analyzed yet.
     * @throws IllegalStateException    Thrown when source image is already released
     */
    public final Bitmap getAnalyzedImage(List features) {
        Objects.requireNonNull(features, "features can't be null");
        // Checks each requested name on its own; e.g. ["pore"] passes only if pore was in
        // setModels' feature list or override map.
        if (!supportedFeatureSet.containsAll(features)) {
            throw new IllegalArgumentException("Contains unsupported feature(s). features=" + features);
        }
        // A feature must also have been scored since the last detectFace, because detectFace
        // clears this set.
        if (!analyzedFeatureSet.containsAll(features)) {
            throw new IllegalArgumentException("Contains feature(s) that hasn't been analyzed yet. features=" + features);
        }
        checkImageValid();

        // The raw List must hold Strings: toArray into a String[] throws ArrayStoreException
        // otherwise.
        final String[] featureArray = (String[]) features.toArray(new String[0]);
        // Drawing goes onto this copy so the stored image stays unmarked for later analyzeSkin or
        // getAnalyzedImage calls.
        final Bitmap result = Bitmaps.copy(image);
        // The buffer exposes the copy's pixels to the native call and must go back through
        // swapAndRelease, which the finally block does even when the state check throws.
        final CImageBuffer imageBuffer = ImageBufferBridge.attachRgbaAndSwap(result);
        try {
            // The native call draws into result through imageBuffer; a false return throws and the
            // copy is not returned.
            Preconditions.checkState(engine.getAnalyzedImage(imageBuffer, featureArray), "get analyzed image failed");
            return result;
        } finally {
            ImageBufferBridge.swapAndRelease(imageBuffer);
        }
    }

    public final SkinCareAiEngine setOptions(Map<String, String> options) {
        for (Map.Entry<String, String> option : options.entrySet()) {
            String name = option.getKey();
            if (TextUtils.isEmpty(name)) {
                //name can't be null or empty
                continue;
            }
            final String value = option.getValue();
            // Empty or null values are skipped as well, so an option can't be set to the empty
            // string through this method.
            if (TextUtils.isEmpty(value)) {
                continue;
            }

            // Each remaining pair is passed separately, in the map's iteration order.
            engine.setOption(name, value);
        }
        return this;
    }

    /**
     * @throws IllegalStateException Thrown when a valid report can't be made.
     */
    public final SkinScoreReport getOverallScore() {
        // Fails until at least one analyzeSkin call has succeeded since the last detectFace.
        Preconditions.checkState(!analyzedFeatureSet.isEmpty(), "doesn't get a valid report yet");
        final SkinScoreReport report = new SkinScoreReport();
        // All features analyzed since the last detectFace are sent, not just the latest call's;
        // e.g. analyzing [pore] then [acne] scores both.
        final String[] features = analyzedFeatureSet.toArray(new String[0]);
        // The native call fills report's fields; a false return throws instead of returning a
        // partly filled report.
        Preconditions.checkState(engine.getOverallScore(features, report), "get overall score failed");
        return report;
    }

    /**
     * @throws IllegalArgumentException Thrown when at least one feature is unsupported.
     */
    public final List analyzeSkin(List features) {
        // Only support is checked here: a feature may be analyzed again, and a name listed twice
        // gets two result slots.
        if (!supportedFeatureSet.containsAll(features)) {
            throw new IllegalArgumentException("Contains unsupported feature(s). features=" + features);
        }
        checkImageValid();

        // One result object per requested feature, in list order, tagged with its name; the native
        // call fills the rest in place.
        final int featureCount = features.size();
        final SkinFeatureResult[] skinFeatureResults = new SkinFeatureResult[featureCount];
        for (int i = 0; i < featureCount; ++i) {
            skinFeatureResults[i] = new SkinFeatureResult();
            skinFeatureResults[i].engineFeature = (String) features.get(i);
        }
        // Unlike getAnalyzedImage, this hands the stored image itself to the native call, not a
        // copy.
        final CImageBuffer imageBuffer = ImageBufferBridge.attachRgbaAndSwap(image);
        try {
            // Uses the faceAlignData stored by detectFace; on a false return nothing is recorded
            // as analyzed.
            Preconditions.checkState(engine.getSkinAnalysisReport(imageBuffer, faceAlignData, skinFeatureResults),
                "get skin analysis report failed");
            // Recorded only after the native call succeeds, which the checks in getAnalyzedImage
            // and getOverallScore depend on.
            analyzedFeatureSet.addAll(features);

            // Results are returned as an immutable list in request order.
            return ImmutableList.copyOf(skinFeatureResults);
        } finally {
            ImageBufferBridge.swapAndRelease(imageBuffer);
        }
    }

    public final SkinCareAiEngine setModels(Collection<String> basicFeatures, Map<String, String> modelOverrides) {
        //<editor-fold desc="Set model paths">
        setModelPaths(engine, basicFeatures, modelOverrides);
        // Reached only when setModelPaths succeeds, so a failed load leaves the supported set
        // unchanged.
        supportedFeatureSet.addAll(basicFeatures);
        // Override keys become supported even when absent from basicFeatures; e.g. basicFeatures
        // [] with overrides {pore: path} makes pore supported.
        supportedFeatureSet.addAll(modelOverrides.keySet());
        //</editor-fold>
        return this;
    }

    public static void setModelPaths(final CUISkinCareAI engine, final Collection<String> features, final Map<String, String> customizedModelPaths) {
        // One version string per model slot, indexed in the same order as the 17 path arguments
        // passed to setSkinCareModelPaths below; the engine fills the array.
        final String[] VENUS_MODEL_VERSION = new String[17];
        // Fails before any path is resolved if the engine can't report its model versions.
        Preconditions.checkState(engine.getModelVersions(VENUS_MODEL_VERSION));
        Log.debug(TAG, "skin care model versions=" + Arrays.toString(VENUS_MODEL_VERSION));

        //<editor-fold desc="Model path acquisition">
        String SKIN_MAP_MODEL_PATH;
        String SKIN_AGE_MODEL_PATH;
        String DARK_CIRCLE_MODEL_PATH;
        String MOISTURE_MODEL_PATH;
        String OILINESS_MODEL_PATH;
        String REDNESS_MODEL_PATH;
        String TEXTURE_MODEL_PATH;
        String WRINKLE_MODEL_PATH;
        String AGE_SPOT_MODEL_PATH;
        String ACNE_MODEL_PATH;
        String EYE_BAG_MODEL_PATH;
        String DARK_CIRCLE_V2_MODEL_PATH;
        String PORE_MODEL_PATH;
        String RADIANCE_MODEL_PATH;
        String FIRMNESS_MODEL_PATH;
        String DROOPY_UPPER_EYELID_MODEL_PATH;
        String DROOPY_LOWER_EYELID_MODEL_PATH;

        //<editor-fold desc="Basic model path acquisition">
        if (customizedModelPaths.containsKey(SKIN_MAP_MODEL_KEY)) {
            SKIN_MAP_MODEL_PATH = customizedModelPaths.get(SKIN_MAP_MODEL_KEY);
        } else {
            // Both base models are resolved whatever features holds, from an override or else from
            // the file named with their version entry.
            SKIN_MAP_MODEL_PATH = new VenusModelFile("skin_map_net_", ".bin", VENUS_MODEL_VERSION[0]).getModelPath();
        }
        if (customizedModelPaths.containsKey(SKIN_AGE_MODEL_KEY)) {
            SKIN_AGE_MODEL_PATH = customizedModelPaths.get(SKIN_AGE_MODEL_KEY);
        } else {
            SKIN_AGE_MODEL_PATH = new VenusModelFile("skin_age_net_", ".bin", VENUS_MODEL_VERSION[1]).getModelPath();
        }
        //</editor-fold>
        //<editor-fold desc="Advanced model path acquisition">
        // Feature model overrides.
        if (customizedModelPaths.containsKey("dark_circle")) {
            // Every feature below follows one rule: an override path wins; otherwise the default
            // file is resolved only when the feature was requested; otherwise its slot is passed
            // as null.
            DARK_CIRCLE_MODEL_PATH = customizedModelPaths.get("dark_circle");
        } else {
            if (features.contains("dark_circle")) {
                DARK_CIRCLE_MODEL_PATH = new VenusModelFile("skin_dark_circle_net_", ".bin", VENUS_MODEL_VERSION[2]).getModelPath();
            } else {
                DARK_CIRCLE_MODEL_PATH = null;
            }
        }
        if (customizedModelPaths.containsKey("moisture")) {
            MOISTURE_MODEL_PATH = customizedModelPaths.get("moisture");
        } else {
            if (features.contains("moisture")) {
                MOISTURE_MODEL_PATH = new VenusModelFile("skin_moisture_net_", ".bin", VENUS_MODEL_VERSION[3]).getModelPath();
            } else {
                MOISTURE_MODEL_PATH = null;
            }
        }
        if (customizedModelPaths.containsKey("oiliness")) {
            OILINESS_MODEL_PATH = customizedModelPaths.get("oiliness");
        } else {
            if (features.contains("oiliness")) {
                OILINESS_MODEL_PATH = new VenusModelFile("skin_oiliness_net_", ".bin", VENUS_MODEL_VERSION[4]).getModelPath();
            } else {
                OILINESS_MODEL_PATH = null;
            }
        }
        if (customizedModelPaths.containsKey("redness")) {
            REDNESS_MODEL_PATH = customizedModelPaths.get("redness");
        } else {
            if (features.contains("redness")) {
                REDNESS_MODEL_PATH = new VenusModelFile("skin_redness_net_", ".bin", VENUS_MODEL_VERSION[5]).getModelPath();
            } else {
                REDNESS_MODEL_PATH = null;
            }
        }
        if (customizedModelPaths.containsKey("texture")) {
            TEXTURE_MODEL_PATH = customizedModelPaths.get("texture");
        } else {
            if (features.contains("texture")) {
                TEXTURE_MODEL_PATH = new VenusModelFile("skin_texture_net_", ".bin", VENUS_MODEL_VERSION[6]).getModelPath();
            } else {
                TEXTURE_MODEL_PATH = null;
            }
        }
        if (customizedModelPaths.containsKey("wrinkle")) {
            WRINKLE_MODEL_PATH = customizedModelPaths.get("wrinkle");
        } else {
            if (features.contains("wrinkle")) {
                WRINKLE_MODEL_PATH = new VenusModelFile("skin_wrinkle_net_", ".bin", VENUS_MODEL_VERSION[7]).getModelPath();
            } else {
                WRINKLE_MODEL_PATH = null;
            }
        }
        if (customizedModelPaths.containsKey("age_spot")) {
            AGE_SPOT_MODEL_PATH = customizedModelPaths.get("age_spot");
        } else {
            if (features.contains("age_spot")) {
                AGE_SPOT_MODEL_PATH = new VenusModelFile("skin_age_spot_net_", ".bin", VENUS_MODEL_VERSION[8]).getModelPath();
            } else {
                AGE_SPOT_MODEL_PATH = null;
            }
        }
        // Acne has no override lookup: it is loaded only when requested, and its path joins four
        // files built from version entry 9.
        if (features.contains("acne")) {
            ACNE_MODEL_PATH = acneModelPaths(VENUS_MODEL_VERSION[9]);
        } else {
            ACNE_MODEL_PATH = null;
        }
        if (customizedModelPaths.containsKey("eye_bag")) {
            EYE_BAG_MODEL_PATH = customizedModelPaths.get("eye_bag");
        } else {
            if (features.contains("eye_bag")) {
                EYE_BAG_MODEL_PATH = new VenusModelFile("skin_eye_bag_net_", ".bin", VENUS_MODEL_VERSION[10]).getModelPath();
            } else {
                EYE_BAG_MODEL_PATH = null;
            }
        }
        if (customizedModelPaths.containsKey("dark_circle_v2")) {
            DARK_CIRCLE_V2_MODEL_PATH = customizedModelPaths.get("dark_circle_v2");
        } else {
            if (features.contains("dark_circle_v2")) {
                DARK_CIRCLE_V2_MODEL_PATH = new VenusModelFile("skin_dark_circle_v2_net_", ".bin", VENUS_MODEL_VERSION[11]).getModelPath();
            } else {
                DARK_CIRCLE_V2_MODEL_PATH = null;
            }
        }
        if (customizedModelPaths.containsKey("pore")) {
            PORE_MODEL_PATH = customizedModelPaths.get("pore");
        } else {
            if (features.contains("pore")) {
                PORE_MODEL_PATH = new VenusModelFile("skin_pore_net_", ".bin", VENUS_MODEL_VERSION[12]).getModelPath();
            } else {
                PORE_MODEL_PATH = null;
            }
        }
        if (customizedModelPaths.containsKey("radiance")) {
            RADIANCE_MODEL_PATH = customizedModelPaths.get("radiance");
        } else {
            if (features.contains("radiance")) {
                RADIANCE_MODEL_PATH = new VenusModelFile("skin_radiance_net_", ".bin", VENUS_MODEL_VERSION[13]).getModelPath();
            } else {
                RADIANCE_MODEL_PATH = null;
            }
        }
        if (customizedModelPaths.containsKey("firmness")) {
            FIRMNESS_MODEL_PATH = customizedModelPaths.get("firmness");
        } else {
            if (features.contains("firmness")) {
                // firmness uses the sag contour file, while both droopy eyelid slots below use the
                // sag eye prefix, each with its own version entry.
                FIRMNESS_MODEL_PATH = new VenusModelFile("skin_sag_contour_net_", ".bin", VENUS_MODEL_VERSION[14]).getModelPath();
            } else {
                FIRMNESS_MODEL_PATH = null;
            }
        }
        if (customizedModelPaths.containsKey("droopy_upper_eyelid")) {
            DROOPY_UPPER_EYELID_MODEL_PATH = customizedModelPaths.get("droopy_upper_eyelid");
        } else {
            if (features.contains("droopy_upper_eyelid")) {
                DROOPY_UPPER_EYELID_MODEL_PATH = new VenusModelFile("skin_sag_eye_net_", ".bin", VENUS_MODEL_VERSION[15]).getModelPath();
            } else {
                DROOPY_UPPER_EYELID_MODEL_PATH = null;
            }
        }
        if (customizedModelPaths.containsKey("droopy_lower_eyelid")) {
            DROOPY_LOWER_EYELID_MODEL_PATH = customizedModelPaths.get("droopy_lower_eyelid");
        } else {
            if (features.contains("droopy_lower_eyelid")) {
                DROOPY_LOWER_EYELID_MODEL_PATH = new VenusModelFile("skin_sag_eye_net_", ".bin", VENUS_MODEL_VERSION[16]).getModelPath();
            } else {
                DROOPY_LOWER_EYELID_MODEL_PATH = null;
            }
        }
        //</editor-fold>
        //</editor-fold>

        final long startNs = System.nanoTime();
        // Paths go in fixed positional order matching the version indexes; a false return throws,
        // so the timing log below is skipped.
        Preconditions.checkState(engine.setSkinCareModelPaths(
                SKIN_MAP_MODEL_PATH,
                SKIN_AGE_MODEL_PATH,
                DARK_CIRCLE_MODEL_PATH,
                MOISTURE_MODEL_PATH,
                OILINESS_MODEL_PATH,
                REDNESS_MODEL_PATH,
                TEXTURE_MODEL_PATH,
                WRINKLE_MODEL_PATH,
                AGE_SPOT_MODEL_PATH,
                ACNE_MODEL_PATH,
                EYE_BAG_MODEL_PATH,
                DARK_CIRCLE_V2_MODEL_PATH,
                PORE_MODEL_PATH,
                RADIANCE_MODEL_PATH,
                FIRMNESS_MODEL_PATH,
                DROOPY_UPPER_EYELID_MODEL_PATH,
                DROOPY_LOWER_EYELID_MODEL_PATH), "skin care model set failed");
        final long endNs = System.nanoTime();
        // Logs only the native load time, converted from nanoseconds to whole milliseconds.
        Log.debug(TAG, "SetSkinCareModelPaths in " + TimeUnit.NANOSECONDS.toMillis(endNs - startNs) + " ms");
    }

    @Nullable
    public static String joinModelPaths(final String featureName, final String... modelPaths) {
        // An empty array gives null and an error log rather than an empty string.
        if (CollectionUtils.isArrayEmpty(modelPaths)) {
            Log.error(TAG, featureName + " modelPaths is empty");
            return null;
        }

        final StringBuilder modelPathBuilder = new StringBuilder();
        for (final String path : modelPaths) {
            // Any one empty path makes the whole result null, so the feature gets no model rather
            // than a partial set.
            if (TextUtils.isEmpty(path)) {
                Log.error(TAG, "one of the " + featureName + " model file doesn't exist");
                return null;
            }
            modelPathBuilder.append(path).append('|');
        }
        // Drops the trailing '|'; e.g. paths a and b build "a|b|" and return "a|b". Every path is
        // non-empty here, so there is always a character to cut.
        modelPathBuilder.setLength(modelPathBuilder.length() - 1);
        return modelPathBuilder.toString();
    }

    @Nullable
    public static String acneModelPaths(final String versions) {
        // The acne version entry packs four sub-versions separated by '|', used in order for the
        // blackhead, whitehead, inflammatory and hair-exclusion files; fewer than four parts
        // throws ArrayIndexOutOfBoundsException.
        final String[] subVersions = versions.split("\\|");
        return joinModelPaths("acne",
                new VenusModelFile("acne_", "_blackhead.bin", subVersions[0]).getModelPath(), new VenusModelFile("acne_", "_whitehead.bin", subVersions[1]).getModelPath(),
                new VenusModelFile("acne_", "_inflammatory.bin", subVersions[2]).getModelPath(), new VenusModelFile("acne_exclude_hair_", ".bin", subVersions[3]).getModelPath());
    }

    public final Rect detectFace(Bitmap image) {
        // Reclaim the memory of old image first if possible.
        final Bitmap oldImage = this.image;
        // Recycling happens before the null check, so a null argument still releases the previous
        // image before throwing.
        if (oldImage != null && !oldImage.isRecycled()) {
            oldImage.recycle();
        }
        Objects.requireNonNull(image, "image can't be null");
        this.image = Bitmaps.copy(image);

        // Each new image starts a new session: earlier analyzed features and alignment are dropped
        // and the engine reset before analysis.
        analyzedFeatureSet.clear();
        faceAlignData = null;
        Preconditions.checkState(engine.resetSkinAnalysis(), "reset skin analysis failed");

        CImageBuffer imageBuffer = ImageBufferBridge.attachRgbaAndSwap(this.image);
        try {
            faceAlignData = new VenusPhotoFaceAlignData();
            // The engine fills four quality codes and four bound values; the bounds become the
            // Rect's left, top, right and bottom.
            int[] imageQualities = new int[4];
            int[] faceBounds = new int[4];
            if (!engine.analyzeImage(imageBuffer, faceAlignData, imageQualities, faceBounds)) {
                Collection<String> errorDescription = new ArrayList<>();

                //<editor-fold desc="Error description generation">
                int areaQuality = imageQualities[0];
                // Each quality code is compared with the value this code accepts, and only
                // mismatches are named; e.g. failing area and lighting gives "Bad face area,
                // lighting quality".
                if (areaQuality != 4) {
                    Log.error(TAG, "bad face area quality=" + areaQuality);
                    errorDescription.add(" face area");
                }
                int faceQuality = imageQualities[1];
                if (faceQuality != 2) {
                    Log.error(TAG, "bad face frontal quality=" + faceQuality);
                    errorDescription.add(" face frontal");
                }
                int lightingQuality = imageQualities[2];
                if (lightingQuality != 2 && lightingQuality != 3) {
                    Log.error(TAG, "bad lighting quality=" + lightingQuality);
                    errorDescription.add(" lighting");
                }
                int nakedEyeQuality = imageQualities[3];
                // The fourth code is only logged and never adds to the message.
                Log.debug(TAG, "nakedEyeQuality = " + nakedEyeQuality);

                String errorDetail = "Bad" + Joiner.on(',').join(errorDescription) + " quality";
                //</editor-fold>
                throw new IllegalStateException("Analyze image failed. " + errorDetail);
            }
            return new Rect(faceBounds[0], faceBounds[1], faceBounds[2], faceBounds[3]);
        } catch (Throwable unexpected) {
            // Clear cached face data on failure.
            faceAlignData = null;
            // The catch also receives the IllegalStateException thrown for bad quality, so that
            // path clears the alignment too; the stored image stays in place.
            throw ExceptionUtils.wrap(unexpected);
        } finally {
            // Runs after the catch, so the buffer is released on success and failure alike.
            ImageBufferBridge.swapAndRelease(imageBuffer);
        }
    }

    /**
     * @throws IllegalStateException Thrown when source image is already released
     */
    public final void checkImageValid() {
        // Called by analyzeSkin and getAnalyzedImage before their native calls, so a missing or
        // released bitmap becomes an IllegalStateException.
        if (!Bitmaps.isValid(image)) {
            throw new IllegalStateException("Cached bitmap is invalid. SkinCare is already released or never set a valid image.");
        }
    }
}
