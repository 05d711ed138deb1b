/*
 * Fetches pattern definitions for a set of template ids from the ID system, downloads each
 * pattern's images into a per-pattern folder, and turns the results into TemplateData. The inserts
 * done by getDownloadIdSystemSingle run one at a time on a dedicated database thread.
 * getIdSystemData2 drops ids already downloaded and requests the rest in batches. It then checks
 * that every requested id came back, skips 3D patterns, downloads the images and builds the rows
 * in makePatternData2. Image URLs are gathered into a map from source URL to DownloadTarget, and
 * the same map later turns each URL into its local path, so collection and lookup must cover the
 * same attributes.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import android.text.TextUtils;

import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.template.idsystem.IdGroupResponse;
import com.torletro.youcammakeup.template.idsystem.IdSystemPattern;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import threading.ThreadFactoryBuilder;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.CollectionHelper;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.PatternInfo;
import com.pf.ymk.template.PatternMaskInfo;
import com.pf.ymk.template.TemplateConsts;
import com.pf.ymk.template.TemplatePaths;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import io.reactivex.functions.Consumer;

public final class IdSystemDataHelper {
    private static final String TAG = "IdSystemDataHelper";

    /**
     * Source of the request numbers that tag one call's log lines as "[#n]", so interleaved
     * concurrent calls can be told apart; getAndIncrement keeps the numbers unique across threads.
     * downloadPatternImages2 draws its own number, so one getIdSystemData2 call logs under several
     * numbers.
     */
    private static final AtomicInteger requestCounter = new AtomicInteger();

    /**
     * Unbounded queue, so inserts submitted while the single thread is busy wait in order instead
     * of being rejected.
     */
    private static final BlockingQueue<Runnable> insertQueue = new LinkedBlockingQueue();

    // Single thread, single queue for the database insert operations.
    // The idle thread is killed after 1 minute.
    private static final ThreadPoolExecutor dbExecutor = new ThreadPoolExecutor(
            1, 1, 1, TimeUnit.MINUTES
            , insertQueue
            , new ThreadFactoryBuilder().setName("IdSystemDataHelperInsertDBThread").setPriority(Thread.MAX_PRIORITY).build());

    static {
        // Without this the one-minute keep-alive applies only to threads above the core size, and
        // with core and maximum both 1 the single thread would never be retired.
        dbExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Wrapping the single-thread executor makes observeOn(scheduler) run the inserts of all
     * concurrent getDownloadIdSystemSingle calls one at a time, in the order they arrive.
     */
    private static final Scheduler scheduler = Schedulers.from(dbExecutor);

    /**
     * Prefixes for downloaded file names that show which part of a pattern a file belongs to.
     */
    private enum FileNamePrefix {
        PATTERN_THUMBNAIL("pattern_thumbnail"),
        PATTERN_MASK("pattern_mask"),
        TATTOO_MASK("tattoo_mask"),
        COLORED_MASK("colored_mask");

        /**
         * Lower-case prefix text used in file names; this is not Enum.name(), which would return
         * the upper-case constant.
         */
        final String name;

        FileNamePrefix(String name) {
            this.name = name;
        }
    }

    /**
     * One image to fetch: the URL it comes from and the file name it gets inside its pattern's
     * folder.
     */
    static class DownloadTarget {
        /**
         * Bare file name built by putDownloadTarget; getPatternImagePath resolves it against the
         * pattern folder.
         */
        final String fileName;
        final String sourceUrl;

        DownloadTarget(String fileName, String sourceUrl) {
            this.fileName = fileName;
            this.sourceUrl = sourceUrl;
        }
    }

    /**
     * Runs the download of every ID_SYSTEM component and inserts each resulting TemplateData into
     * the database, emitting the list of results. Components of other types are ignored, and an
     * empty input or no matching component gives an empty list.
     */
    public static Single<List<TemplateUtils.TemplateData>> getDownloadIdSystemSingle(Collection<TemplateUtils.DownloadComponent> downloadComponents, NetworkTaskManager.TaskPriority priority) {
        final int requestId = requestCounter.getAndIncrement();
        Log.d(TAG, "[#" + requestId + "] #getDownloadIDSystemSingle(); downloadComponents.size()=" + downloadComponents.size());
        // flatMapMaybe subscribes to all component downloads at once and passes on only those that
        // yield a value, so results can arrive in any order and empty Maybes add nothing. toList
        // waits for all of them, and an error from any download fails the whole Single.
        return Observable.fromIterable(downloadComponents)
                .filter(i -> i.getType() == TemplateUtils.DownloadComponent.Type.ID_SYSTEM)
                .flatMapMaybe(i -> {
                    Log.d(TAG, "[#" + requestId + "] component#getDownloadMaybe()");
                    return i.getDownloadMaybe(priority);
                })
                .toList()
                .observeOn(scheduler)
                .map(emitters -> {
                    // observeOn above moves this step onto the shared database thread, so inserts
                    // never run on a network thread or alongside another call's inserts.
                    Log.d(TAG, "[#" + requestId + "] insert pattern/palette to DB from ID system");
                    // A failing insert is logged with the request number and rethrown, which
                    // errors the Single.
                    try {
                        for (TemplateUtils.TemplateData data : emitters) {
                            if (data == null) {
                                continue;
                            }
                            TemplateUtils.insertTemplate(data);
                        }
                        return emitters;
                    } catch (Throwable e) {
                        Log.e(TAG, "[#" + requestId + "] insert to database failed", e);
                        throw e;
                    }
                });
    }

    /**
     * Downloads the ID-system data for those ids not yet downloaded and builds one TemplateData
     * from them. It completes empty when every id is already downloaded. It errors with
     * IdSystemDataNotFoundException when no pattern comes back or when any requested online id is
     * missing. mode selects the template key, mTemplateSourceType is written into the pattern,
     * color and palette rows, and score goes into each PatternInfo.
     */
    public static Maybe<TemplateUtils.TemplateData> getIdSystemData2(List<String> ids
            , BeautyMode mode
            , YMKPrimitiveData.SourceType mTemplateSourceType
            , float score
            , NetworkTaskManager.TaskPriority priority) {

        final String templateKey = TemplateConsts.getTemplateKey(mode);
        final int requestId = requestCounter.getAndIncrement();
        Log.d(TAG, "[#" + requestId + "] #getIdSystemData(); ids.size()=" + ids.size());

        // Filtering comes before any request, so the checks below compare the response against
        // onlineIds only, not against the full ids list.
        final List<String> onlineIds = filterDownloadedIds(ids, requestId);
        if (onlineIds.isEmpty()) {
            // All ids are already there
            return Maybe.empty();
        }

        // Lists.partition splits the ids into consecutive groups of at most 30, and each group is
        // one request: 61 online ids become requests of 30, 30 and 1. concatMap sends them one
        // after another and keeps the response order. toList gathers all responses before
        // validation, and a failed request fails the whole Maybe.
        return Observable.fromIterable(Lists.partition(onlineIds, 30))
                .concatMap(idGroup -> {
                    Log.d(TAG, "[#" + requestId + "] Factory#GetIdSystemDataBuilder(); idGroup.size()=" + idGroup.size());
                    return new Factory.IdGroupRequest(idGroup)
                            .setPriority(priority)
                            .build()
                            .toObservable();
                })   //Limit the number of ID in one request
                .toList()
                .flatMap(response -> {
                    Log.d(TAG, "[#" + requestId + "] IdSystemParser.Response::getValidPatterns");

                    // Collections2.transform is a lazy view; copyOf below snapshots only the
                    // non-null patterns, so responses without a pattern are dropped here.
                    final Collection<IdSystemPattern> patterns = Collections2.transform(response, IdGroupResponse::getPattern);
                    final List<IdSystemPattern> validPatterns = ImmutableList.copyOf(CollectionUtils.filterNonNull(patterns));

                    if (validPatterns.isEmpty()) {
                        return Single.error(new YMKNetworkAPI.IdSystemDataNotFoundException("[#" + requestId + "] no valid pattern. ids=" + ids));
                    }

                    // Extra patterns in the response are allowed, but every online id must appear
                    // as a pattern guid: for onlineIds [a, b] and returned guids [a], the call
                    // errors.
                    if (!containsAllIds(onlineIds, validPatterns)) {
                        return Single.error(new YMKNetworkAPI.IdSystemDataNotFoundException("[#" + requestId + "] result is invalid. ids=" + ids));
                    }

                    // Collections2.filter returns a live view that reapplies isSupportedPattern on
                    // each traversal, so size(), isEmpty(), the download pass and makePatternData2
                    // each re-run the check, and the 3D log line can repeat for one pattern.
                    final Collection<IdSystemPattern> filteredPatterns = Collections2.filter(validPatterns, c -> isSupportedPattern(Objects.requireNonNull(c)));

                    Log.d(TAG, "[#" + requestId + "] filteredPatterns.size()=" + filteredPatterns.size());

                    // When every pattern is 3D nothing is downloaded, but the empty result still
                    // flows into makePatternData2, so the Maybe emits a TemplateData with no
                    // patterns instead of completing empty.
                    if (filteredPatterns.isEmpty()) {
                        return Single.just(new PatternResult(filteredPatterns, Collections.emptyMap()));
                    }

                    Log.d(TAG, "[#" + requestId + "] trigger #downloadPatternImages(); start");

                    // flatMap downloads the images of all patterns concurrently, toList waits for
                    // every one, and any failed download errors the whole call; the per-pattern
                    // maps are then merged into one URL-to-target map.
                    return Observable.fromIterable(filteredPatterns)
                            .flatMap(c -> downloadPatternImage(priority, c))
                            .toList()
                            .map(downloadResults -> mergeDownloadResults(requestId, filteredPatterns, downloadResults));
                })
                .flatMap(result -> makePatternData2(requestId, templateKey, mTemplateSourceType, score, result))
                .toMaybe();
    }

    /**
     * Keeps, in input order, the ids that PanelDataCenter does not report as downloaded;
     * duplicates in ids stay duplicated.
     */
    private static List<String> filterDownloadedIds(List<String> ids, int requestId) {
        final List<String> onlineIds = new ArrayList<>();
        for (String id : ids) {
            if (!PanelDataCenter.isDownloaded(id)) {
                onlineIds.add(id);
            }
        }
        Log.d(TAG, "[#" + requestId + "] Filter out downloaded IDs;"
                + " ids.size()=" + ids.size()
                + ", onlineIds.size()=" + onlineIds.size());
        return onlineIds;
    }

    /**
     * True when every id is the guid of some pattern; the HashSet makes each lookup constant time,
     * and an empty ids collection always passes.
     */
    private static boolean containsAllIds(Collection<String> ids, Collection<IdSystemPattern> patterns) {
        Collection<String> realIds = new HashSet<>(Collections2.transform(patterns, c -> getPatternGuid(Objects.requireNonNull(c))));
        return realIds.containsAll(ids);
    }

    private static String getPatternGuid(IdSystemPattern pattern) {
        return Objects.requireNonNull(pattern).attr_guid;
    }

    /**
     * Rejects a pattern whose texture supported mode parses as 3D and logs the rejection; every
     * other mode passes.
     */
    private static boolean isSupportedPattern(IdSystemPattern pattern) {
        boolean unsupported = YMKPrimitiveData.TextureSupportedMode.fromString(Objects.requireNonNull(pattern).attr_texture_supported_mode).is3D();
        if (unsupported) {
            Log.e(TAG, "Unsupported 3D pattern. id=" + pattern.attr_guid);
        }
        return !unsupported;
    }

    /**
     * Adapter with the signature the flatMap lambda needs; the work happens in
     * downloadPatternImages2.
     */
    private static ObservableSource<Map<String, DownloadTarget>> downloadPatternImage(NetworkTaskManager.TaskPriority priority, IdSystemPattern pattern) throws Exception {
        return downloadPatternImages2(pattern, priority);
    }

    /**
     * Combines the per-pattern URL maps into one. When two patterns use the same URL, the map
     * merged last replaces the earlier entry, and flatMap gives no fixed order. The log line marks
     * the end of the download phase.
     */
    private static PatternResult mergeDownloadResults(int requestId, Collection<IdSystemPattern> filteredPatterns, List<Map<String, DownloadTarget>> downloadResults) throws Exception {
        Map<String, DownloadTarget> results = new HashMap<>();
        for (Map<String, DownloadTarget> result : downloadResults) {
            results.putAll(result);
        }
        Log.d(TAG, "[#" + requestId + "] trigger #downloadPatternImages(); done");
        return new PatternResult(filteredPatterns, results);
    }

    /**
     * Builds the absolute path <pattern folder>/<patternGuid>/<fileName>: guid g1 and file
     * pattern_mask_1_lip.png give <pattern folder>/g1/pattern_mask_1_lip.png. A null target, from
     * an empty attribute or an uncollected URL, gives an empty string.
     */
    private static String getPatternImagePath(String patternGuid, DownloadTarget target) {
        if (target == null) {
            return "";
        }
        final File dir = new File(DownloadFolderHelper.getPatternFolder(), patternGuid);
        // Creates the pattern folder on every call, lookups included, so the download has a place
        // to write; the mkdirs result is ignored because it is also false when the folder already
        // exists.
        dir.mkdirs();
        return new File(dir, target.fileName).getAbsolutePath();
    }

    /**
     * Builds one TemplateData from all supported patterns and the merged download map. For each
     * pattern it builds the mask rows and checks the required files exist. Masks, tattoo masks and
     * the PatternInfo reach the bundle only when every check passes, and a failing pattern is
     * dropped without failing the call. Color rows and palettes are written to the bundle as soon
     * as they are built.
     */
    private static SingleSource<TemplateUtils.TemplateData> makePatternData2(int requestId
            , String templateKey
            , YMKPrimitiveData.SourceType sourceType
            , float score
            , PatternResult result) throws Exception {
        final TemplateUtils.TemplateData data = new TemplateUtils.TemplateData();

        Log.d(TAG, "[#" + requestId + "] #makePatternData(); begin");
        TemplateUtils.TemplateBundle templateBundle = data.getBundle();
        // result.patterns is the filtered view, so 3D patterns never reach this loop.
        for (IdSystemPattern pattern : result.patterns) {
            String patternGuid = pattern.attr_guid;
            // A blank supported mode defaults to EDIT; any other value is normalized through
            // SupportMode.fromName.
            String patternSupportedMode = !TextUtils.isEmpty(pattern.attr_supported_mode) ?
                    PanelDataCenter.SupportMode.fromName(pattern.attr_supported_mode).name() : PanelDataCenter.SupportMode.EDIT.name();

            // A missing thumbnail URL resolves to a null target and an empty path, which the
            // thumbnail check near the end accepts.
            String thumbnailPath = getPatternImagePath(patternGuid, result.downloadTargets.get(pattern.attr_thumbnail));
            String textureSupportedMode = pattern.attr_texture_supported_mode;
            String hiddenInRoom = pattern.attr_hidden_in_room;

            String wigColoringMode = pattern.attr_wig_coloring_mode;
            String fentaRixLayer2 = pattern.attr_face_art_layer2;
            String wigModelMode = pattern.attr_wig_model_mode;

            String widthEnlarge = pattern.width_enlarge;
            String upperEnlarge = pattern.upper_enlarge;
            String lowerEnlarge = pattern.lower_enlarge;

            Collection<PatternMaskInfo> patternMasks = new ArrayList<>();
            Collection<com.torletro.youcammakeup.database.ymk.TattooMaskTable.Entry> tattooMasks = new ArrayList<>();
            YMKPrimitiveData.LipstickStyle lipstickStyleEntry = YMKPrimitiveData.LipstickStyle.defaultStyle();
            YMKPrimitiveData.EyebrowMode eyebrowStyleEntry = YMKPrimitiveData.EyebrowMode.NONE;
            YMKPrimitiveData.EyebrowMode eyebrowStyleEntry3d = YMKPrimitiveData.EyebrowMode.NONE;

            // Becomes false at the first missing required file. The inner loop breaks at once, and
            // each later group loop breaks on its first pass, so the rest of the pattern is
            // skipped.
            boolean isSuccess = true;

            JSONObject brandJObj = new JSONObject();
            String name = "";
            if (!CollectionHelper.isEmpty(pattern.name)) {
                // Only the first name entry is used.
                name = com.torletro.youcammakeup.template.idsystem.PatternName.from(pattern.name.get(0)).toString();
            }

            String defaultColor = "";
            String defaultColorGuid = "";
            boolean isPremium = pattern.is_premium;

            // Bitwise OR of the position masks of all pattern masks: positions whose masks are 0x1
            // and 0x4 give 0x5.
            int patternFinalPostition = 0;
            for (IdSystemPattern.PatternMaskGroup mask : pattern.pattern_mask) {

                if (!isSuccess) {
                    break;
                }

                for (int i = 0; i < mask.mask.size(); ++i) {
                    IdSystemPattern.Mask maskt = mask.mask.get(i);
                    // Each URL is resolved through the merged map, and a URL that is absent from
                    // it resolves to an empty path.
                    String filePath = getPatternImagePath(patternGuid, result.downloadTargets.get(maskt.attr_src));
                    String strShapeFileName = getPatternImagePath(patternGuid, result.downloadTargets.get(maskt.attr_imagesrc));
                    String strObbFileName = getPatternImagePath(patternGuid, result.downloadTargets.get(maskt.attr_obb_path));
                    String strOccluderFileName = getPatternImagePath(patternGuid, result.downloadTargets.get(maskt.attr_occluder_path));
                    patternFinalPostition |= TemplateConsts.PatternPosition.fromName(maskt.attr_position).getMask();

                    // The main image and the shape image are required only when the mask names
                    // them. An empty attribute skips its check, while a named file missing on disk
                    // drops the pattern. OBB and occluder paths are passed along unchecked.
                    if (!TextUtils.isEmpty(maskt.attr_src) && !TemplateUtils.fileExists(filePath)) {
                        isSuccess = false;
                        break;
                    }
                    if (!TextUtils.isEmpty(maskt.attr_imagesrc) && !TemplateUtils.fileExists(strShapeFileName)) {
                        isSuccess = false;
                        break;
                    }

                    // Overwritten for every mask, so the pattern takes the default color and guid
                    // of its last pattern mask.
                    defaultColor = maskt.attr_defaultcolor;
                    defaultColorGuid = maskt.attr_defaultcolorguid;
                    int hairWarpingStrengthLevel = TemplateConsts.parseWarpingStrength(maskt.attr_hair_warping_strength);

                    // Mask geometry and encoded file paths are stored as a JSON string in the mask
                    // row; put throws the checked JSONException, which is why the method declares
                    // throws Exception.
                    JSONObject jObj = new JSONObject();

                    jObj.put("position", maskt.attr_position);
                    jObj.put("eyeleft", maskt.attr_eyeleft);
                    jObj.put("eyetop", maskt.attr_eyetop);
                    jObj.put("eyeright", maskt.attr_eyeright);
                    jObj.put("eyebottom", maskt.attr_eyebottom);
                    jObj.put("eyeshadowside", maskt.attr_eyeshadowside);
                    jObj.put("shapesrc", TemplatePaths.encode(getPatternImagePath(patternGuid, result.downloadTargets.get(maskt.attr_shapesrc))));
                    jObj.put("browhead", maskt.attr_browhead);
                    jObj.put("browtop", maskt.attr_browtop);
                    jObj.put("browtail", maskt.attr_browtail);
                    jObj.put("basicbrowhead", maskt.attr_basicbrowhead);
                    jObj.put("basicbrowtop", maskt.attr_basicbrowtop);
                    jObj.put("basicbrowtail", maskt.attr_basicbrowtail);
                    jObj.put("basiceyehead", maskt.attr_basiceyehead);
                    jObj.put("basiceyetop", maskt.attr_basiceyetop);
                    jObj.put("basiceyetail", maskt.attr_basiceyetail);
                    jObj.put("shapesrc3d", TemplatePaths.encode(getPatternImagePath(patternGuid, result.downloadTargets.get(maskt.attr_shapesrc3d))));
                    jObj.put("browhead3d", maskt.attr_browhead3d);
                    jObj.put("browtop3d", maskt.attr_browtop3d);
                    jObj.put("browtail3d", maskt.attr_browtail3d);
                    jObj.put("browpositionx", maskt.attr_browpositionx);
                    jObj.put("browpositiony", maskt.attr_browpositiony);
                    jObj.put("browthickness", maskt.attr_browthickness);
                    jObj.put("browcurvature", maskt.attr_browcurvature);
                    jObj.put("browdefinition", maskt.attr_browdefinition);
                    jObj.put("oversizedratio", maskt.attr_oversizedratio);
                    jObj.put("upperhead3d", maskt.attr_upperhead3d);
                    jObj.put("uppermiddle3d", maskt.attr_uppermiddle3d);
                    jObj.put("uppertail3d", maskt.attr_uppertail3d);
                    jObj.put("lowerhead3d", maskt.attr_lowerhead3d);
                    jObj.put("lowermiddle3d", maskt.attr_lowermiddle3d);
                    jObj.put("lowertail3d", maskt.attr_lowertail3d);
                    jObj.put("feathersrc3d", TemplatePaths.encode(getPatternImagePath(patternGuid, result.downloadTargets.get(maskt.attr_feathersrc3d))));
                    jObj.put("browgoldenratio", maskt.attr_browgoldenratio);
                    jObj.put("browmatchthickness", maskt.attr_browmatchthickness);
                    jObj.put("browheadlocation", maskt.attr_browheadlocation);
                    jObj.put("browtaillocation", maskt.attr_browtaillocation);
                    jObj.put("imagesrc", TemplatePaths.encode(strShapeFileName));
                    jObj.put("modelanchorleft", maskt.attr_modelanchorleft);
                    jObj.put("modelanchorright", maskt.attr_modelanchorright);
                    jObj.put("modelanchorlefttop", maskt.attr_modelanchorlefttop);
                    jObj.put("modelanchorleftbottom", maskt.attr_modelanchorleftbottom);
                    jObj.put("modelanchorrighttop", maskt.attr_modelanchorrighttop);
                    jObj.put("modelanchorrightbottom", maskt.attr_modelanchorrightbottom);
                    jObj.put("eyewearwidth", maskt.attr_eyewearwidth);
                    jObj.put("secondsrc", TemplatePaths.encode(getPatternImagePath(patternGuid, result.downloadTargets.get(maskt.attr_secondsrc))));
                    jObj.put("modelanchorlefteye", maskt.attr_modelanchorlefteye);
                    jObj.put("modelanchorrighteye", maskt.attr_modelanchorrighteye);
                    jObj.put("modelanchorleftface", maskt.attr_modelanchorleftface);
                    jObj.put("modelanchorrightface", maskt.attr_modelanchorrightface);
                    jObj.put("wigshadowstrength", maskt.attr_wigshadowstrength);

                    String jsonStr = jObj.toString();

                    // The order field is i + 1 within the current group, so it restarts at 1 for
                    // each mask group; plain pattern masks have no thumbnail and no color-mask
                    // guid.
                    PatternMaskInfo _PatternEntry = new PatternMaskInfo(patternGuid
                            , String.valueOf(i + 1)
                            , filePath
                            , jsonStr
                            , ""
                            , ""
                            , strObbFileName
                            , strOccluderFileName
                            , hairWarpingStrengthLevel
                    );

                    patternMasks.add(_PatternEntry);
                }
            }

            for (IdSystemPattern.TattooMaskGroup mask : pattern.tattoo_mask) {

                if (!isSuccess) {
                    break;
                }

                for (int i = 0; i < mask.mask.size(); ++i) {
                    IdSystemPattern.Mask maskt = mask.mask.get(i);
                    String filePath = getPatternImagePath(patternGuid, result.downloadTargets.get(maskt.attr_src));

                    JSONObject jObj = new JSONObject();

                    jObj.put("eyeleft", maskt.attr_eyeleft);
                    jObj.put("eyetop", maskt.attr_eyetop);
                    jObj.put("eyeright", maskt.attr_eyeright);
                    jObj.put("eyebottom", maskt.attr_eyebottom);
                    jObj.put("browhead", maskt.attr_browhead);
                    jObj.put("browtop", maskt.attr_browtop);
                    jObj.put("browtail", maskt.attr_browtail);
                    jObj.put("side", maskt.attr_side);
                    jObj.put("position", maskt.attr_position);
                    jObj.put("blend_mode", maskt.attr_blend_mode);
                    jObj.put("intensity", maskt.attr_intensity);

                    String jsonStr = jObj.toString();

                    // Unlike pattern masks, every tattoo mask requires its src file; the check
                    // comes after its JSON is built.
                    if (!TemplateUtils.fileExists(filePath)) {
                        isSuccess = false;
                        break;
                    }

                    // Tattoo rows are held in tattooMasks until the whole pattern passes, like the
                    // pattern mask rows.
                    com.torletro.youcammakeup.database.ymk.TattooMaskTable.Entry _Entry = new com.torletro.youcammakeup.database.ymk.TattooMaskTable.Entry(patternGuid
                            , String.valueOf(i + 1)
                            , filePath
                            , jsonStr
                            , ""
                            , "");

                    tattooMasks.add(_Entry);
                }
            }

            // Colored masks add a thumbnail, a color list and their own mask guid to what plain
            // pattern masks carry.
            for (IdSystemPattern.ColoredMaskGroup mask : pattern.colored_mask) {
                if (!isSuccess) {
                    break;
                }

                for (int i = 0; i < mask.mask.size(); ++i) {
                    IdSystemPattern.Mask maskt = mask.mask.get(i);
                    // Colored masks have no default color, so -1 is written into the encoded color
                    // parameters and into each color row.
                    int defaultColorValue = -1;
                    String filePath = getPatternImagePath(patternGuid, result.downloadTargets.get(maskt.attr_src));
                    String attr_secondsrc = maskt.attr_secondsrc;
                    String attr_thumbnail = maskt.attr_thumbnail;
                    String thumbnailFilePath = getPatternImagePath(patternGuid, result.downloadTargets.get(attr_thumbnail));
                    String secondFilePath = getPatternImagePath(patternGuid, result.downloadTargets.get(attr_secondsrc));
                    int hairWarpingStrengthLevel = TemplateConsts.parseWarpingStrength(maskt.attr_hair_warping_strength);
                    // The src file is always required, the second image only when secondsrc is
                    // named.
                    if (!TemplateUtils.fileExists(filePath)) {
                        isSuccess = false;
                        break;
                    }
                    if (!TextUtils.isEmpty(attr_secondsrc) && !TemplateUtils.fileExists(secondFilePath)) {
                        isSuccess = false;
                        break;
                    }

                    JSONObject jObj = new JSONObject();

                    jObj.put("modelanchorleft", maskt.attr_modelanchorleft);
                    jObj.put("modelanchorright", maskt.attr_modelanchorright);
                    jObj.put("modelanchorlefttop", maskt.attr_modelanchorlefttop);
                    jObj.put("modelanchorleftbottom", maskt.attr_modelanchorleftbottom);
                    jObj.put("modelanchorrighttop", maskt.attr_modelanchorrighttop);
                    jObj.put("modelanchorrightbottom", maskt.attr_modelanchorrightbottom);
                    jObj.put("eyewearwidth", maskt.attr_eyewearwidth);
                    jObj.put("secondsrc", TemplatePaths.encode(TextUtils.isEmpty(attr_secondsrc) ? "" : secondFilePath));
                    jObj.put("browpositionx", maskt.attr_browpositionx);
                    jObj.put("browpositiony", maskt.attr_browpositiony);
                    jObj.put("browthickness", maskt.attr_browthickness);
                    jObj.put("browcurvature", maskt.attr_browcurvature);
                    jObj.put("browdefinition", maskt.attr_browdefinition);
                    jObj.put("oversizedratio", maskt.attr_oversizedratio);
                    jObj.put("upperhead3d", maskt.attr_upperhead3d);
                    jObj.put("uppermiddle3d", maskt.attr_uppermiddle3d);
                    jObj.put("uppertail3d", maskt.attr_uppertail3d);
                    jObj.put("lowerhead3d", maskt.attr_lowerhead3d);
                    jObj.put("lowermiddle3d", maskt.attr_lowermiddle3d);
                    jObj.put("lowertail3d", maskt.attr_lowertail3d);
                    jObj.put("feathersrc3d", TemplatePaths.encode(getPatternImagePath(patternGuid, result.downloadTargets.get(maskt.attr_feathersrc3d))));
                    jObj.put("browgoldenratio", maskt.attr_browgoldenratio);
                    jObj.put("browmatchthickness", maskt.attr_browmatchthickness);
                    jObj.put("browheadlocation", maskt.attr_browheadlocation);
                    jObj.put("browtaillocation", maskt.attr_browtaillocation);
                    String jsonStr = jObj.toString();

                    // A fresh guid per colored mask ties its color rows to the mask row built
                    // below, which stores the same guid.
                    String patternMaskGuid = TemplateUtils.newGuid();
                    // One color row per listed color, each trimmed of surrounding whitespace.
                    for (String color : maskt.color) {

                        String colorParamJson = YMKPrimitiveData.ColorComponents.Encoder.encode("",
                                                                                                "",
                                                                                                String.valueOf(defaultColorValue),
                                                                                                String.valueOf(defaultColorValue),
                                                                                                "",
                                                                                                String.valueOf(defaultColorValue),
                                                                                                null).toString();

                        com.pf.ymk.template.PatternColorInfo _Entry = new com.pf.ymk.template.PatternColorInfo(patternMaskGuid
                                                                                     , templateKey
                                                                                     , color.trim()
                                                                                     , String.valueOf(defaultColorValue)
                                                                                     , sourceType.name()
                                                                                     , colorParamJson
                                                                                     , ""
                                                                                     , "");

                        // Color rows go straight into the bundle, before the pattern's success is
                        // known.
                        templateBundle.maskColors.add(_Entry);
                    }

                    PatternMaskInfo _PatternEntry = new PatternMaskInfo(patternGuid
                                                             , String.valueOf(i + 1)
                                                             , filePath
                                                             , jsonStr
                                                             , thumbnailFilePath
                                                             , patternMaskGuid
                                                             , ""
                                                             , ""
                                                             , hairWarpingStrengthLevel
                    );

                    patternMasks.add(_PatternEntry);
                }
            }

            // Only the last lipstick profile counts, and with none the default style remains; the
            // two eyebrow loops below work the same way and default to NONE.
            for (IdSystemPattern.LipstickProfile mask : pattern.lipstick_profile) {
                lipstickStyleEntry = new YMKPrimitiveData.LipstickStyle(YMKPrimitiveData.LipstickType.fromString(mask.attr_type));
            }
            for (IdSystemPattern.EyebrowModeEntry mask : pattern.eyebrow_mode) {

                eyebrowStyleEntry = YMKPrimitiveData.EyebrowMode.fromString(mask.attr_type);
            }

            for (IdSystemPattern.EyebrowMode3dEntry mask : pattern.eyebrow_mode_3d) {

                eyebrowStyleEntry3d = YMKPrimitiveData.EyebrowMode.fromString(mask.attr_type);
            }

            // Starts this pattern's palette list empty, replacing any list already stored under
            // the same guid; like color rows, palettes are added whether or not the pattern
            // passes.
            templateBundle.palettes.put(patternGuid, new ArrayList<>());

            for (IdSystemPattern.PaletteGroup mask : pattern.palettes) {

                for (IdSystemPattern.PaletteEntry maskg : mask.palette_guid) {
                    String name2 = maskg.inner_text;
                    String strColorIntensities = maskg.attr_color_intensities;
                    // Counts the comma-separated intensities: "50,60,70" gives 3. An empty string
                    // is special-cased to 0 because splitting it would yield one element.
                    int numOfColor = strColorIntensities.isEmpty() ? 0 : strColorIntensities.split(",").length;
                    String radius = maskg.attr_radius;
                    templateBundle.palettes.get(patternGuid).add(new com.torletro.youcammakeup.database.ymk.PaletteTable.Entry(patternGuid,
                                                                                                                                   name2,
                                                                                                                                   sourceType.name(),
                                                                                                                                   numOfColor,
                                                                                                                                   strColorIntensities,
                                                                                                                                   radius,
                                                                                                                                   "",
                                                                                                                                   com.torletro.youcammakeup.database.ymk.PaletteTable.Entry.DEFAULT));
                }
            }

            // JSONException is checked, so it is rethrown unchecked and aborts the whole build.
            try {
                brandJObj.put("lipstick_type", lipstickStyleEntry.getType().name());
                brandJObj.put("eyebrow_mode", eyebrowStyleEntry.getValue());
                brandJObj.put("eyebrow_mode_3d", eyebrowStyleEntry3d.getValue());

                // Optional attributes are written only when non-empty, so blank values leave no
                // key in the brand JSON.
                if (!TextUtils.isEmpty(wigColoringMode)) {
                    brandJObj.put("wig_coloring_mode", wigColoringMode);
                }

                if (!TextUtils.isEmpty(fentaRixLayer2)) {
                    brandJObj.put("face_art_layer2", fentaRixLayer2);
                }

                if (!TextUtils.isEmpty(wigModelMode)) {
                    brandJObj.put("wig_model_mode", wigModelMode);
                }

                if (!TextUtils.isEmpty(widthEnlarge)) {
                    brandJObj.put("width_enlarge", widthEnlarge);
                }

                if (!TextUtils.isEmpty(upperEnlarge)) {
                    brandJObj.put("upper_enlarge", upperEnlarge);
                }

                if (!TextUtils.isEmpty(lowerEnlarge)) {
                    brandJObj.put("lower_enlarge", lowerEnlarge);
                }
            } catch (Throwable t) {
                throw ExceptionUtils.asUnchecked(t);
            }

            // The eighth argument is true only for SourceType.DOWNLOAD. A non-empty default color
            // goes through TemplateUtils.convertColor, and null or empty texture mode and
            // hidden-in-room values become empty strings.
            PatternInfo _Entry = new PatternInfo(patternGuid
                                                        , templateKey
                                                        , name
                                                        , thumbnailPath
                                                        , sourceType.name()
                                                        , patternSupportedMode
                                                        , score
                                                        , sourceType == YMKPrimitiveData.SourceType.DOWNLOAD
                                                        , pattern.attr_sku_guid
                                                        , brandJObj.toString()
                                                        , TextUtils.isEmpty(defaultColor) ? "" : TemplateUtils.convertColor(defaultColor)
                                                        , defaultColorGuid
                                                        , TextUtils.isEmpty(textureSupportedMode) ? "" : textureSupportedMode
                                                        , TextUtils.isEmpty(hiddenInRoom) ? "" : hiddenInRoom
                                                        , patternFinalPostition
                                                        , isPremium);

            // A pattern with no thumbnail counts as valid. A named thumbnail must exist on disk.
            // (PatternInfo keeps the thumbnail path, its 4th constructor argument, as getAuthor().)
            boolean isThumbnailValid = TextUtils.isEmpty(_Entry.getAuthor()) || TemplateUtils.fileExists(_Entry.getAuthor());

            // The &= keeps an earlier mask failure even when the thumbnail is fine.
            isSuccess &= isThumbnailValid;

            // Adding all of a pattern's mask and tattoo rows together keeps them from being stored
            // for a pattern that was dropped.
            if (isSuccess) {
                templateBundle.patternMasks.addAll(patternMasks);
                templateBundle.tattooMasks.addAll(tattooMasks);
                templateBundle.patterns.add(_Entry);
            }
        }
        Log.d(TAG, "[#" + requestId + "] #makePatternData(); end");

        // Built synchronously and wrapped in a Single to fit the flatMap that calls it.
        return Single.just(data);
    }

    /**
     * Downloads every image of one pattern and emits its URL-to-target map once all downloads
     * finish. flatMapSingle starts the downloads concurrently, and their results are ignored
     * because the map itself is the answer. A pattern with no image URLs emits an empty map, and a
     * failed download errors the Observable.
     */
    private static Observable<Map<String, DownloadTarget>> downloadPatternImages2(IdSystemPattern pattern, NetworkTaskManager.TaskPriority priority) {
        final int requestId = requestCounter.getAndIncrement();
        Log.d(TAG, "[#" + requestId + "] #downloadPatternImages(); begin");
        final Map<String, DownloadTarget> targets = collectDownloadTargets(pattern);
        Log.d(TAG, "[#" + requestId + "] #getDownloadComponents(); component count=" + targets.size());

        return Observable.fromIterable(targets.values())
                .flatMapSingle(target -> downloadImage(pattern, priority, requestId, target))
                .toList()
                .map(result -> onImagesDownloaded(requestId, targets, result))
                .toObservable()
                ;
    }

    /**
     * Starts one download of the converted URL into the target's path under the pattern folder
     * with the default policy; getPatternImagePath has already created that folder.
     */
    private static SingleSource downloadImage(IdSystemPattern pattern, NetworkTaskManager.TaskPriority priority, int requestId, DownloadTarget target) throws Exception {
        com.pf.common.network.DownloadHandle downloadHandle = new com.pf.common.network.DownloadRequest.Builder()
                .setUrl(YMKNetworkAPI.toDownloadUrl(target.sourceUrl))
                .setFile(new File(getPatternImagePath(pattern.attr_guid, target)))
                .setPolicy(NetworkRequest.DownloadPolicy.DEFAULT)
                .setPriority(priority)
                .setRequest(NetworkRequest.create())
                .build(NetworkScheduler.create());
        Log.d(TAG, "[#" + requestId + "] #downloadPatternImages(); DownloadHandle#startDownload()");
        return downloadHandle.startDownload((Consumer) null);
    }

    /**
     * Returns the targets unchanged and ignores the results; reaching this step means every
     * download in the list succeeded.
     */
    private static Map<String, DownloadTarget> onImagesDownloaded(int requestId, Map<String, DownloadTarget> targets, List<?> results) throws Exception {
        Log.d(TAG, "[#" + requestId + "] #downloadPatternImages(); done");
        return targets;
    }

    /**
     * Gathers every image URL of a pattern into a map keyed by URL, so a URL used in several
     * places is downloaded once, under the file name of the last put. File names get a prefix for
     * their role: the thumbnail gets pattern_thumbnail, and mask i of a pattern-mask group,
     * counted from 0, gets pattern_mask_(i+1).
     */
    private static Map<String, DownloadTarget> collectDownloadTargets(IdSystemPattern pattern) {
        final Map<String, DownloadTarget> targets = new HashMap<>();

        putDownloadTarget(targets, pattern.attr_thumbnail, FileNamePrefix.PATTERN_THUMBNAIL.name);

        for (IdSystemPattern.PatternMaskGroup mask : pattern.pattern_mask) {
            for (int i = 0; i < mask.mask.size(); ++i) {
                IdSystemPattern.Mask maski = mask.mask.get(i);
                // The index restarts for each group, as do the order numbers makePatternData2
                // assigns.
                targets.putAll(collectMaskTargets(maski, FileNamePrefix.PATTERN_MASK.name + "_" + (i + 1)));
            }
        }

        for (IdSystemPattern.TattooMaskGroup mask : pattern.tattoo_mask) {
            for (int i = 0; i < mask.mask.size(); ++i) {
                IdSystemPattern.Mask maski = mask.mask.get(i);
                targets.putAll(collectMaskTargets(maski, FileNamePrefix.TATTOO_MASK.name + "_" + (i + 1)));
            }
        }

        for (IdSystemPattern.ColoredMaskGroup mask : pattern.colored_mask) {
            for (int i = 0; i < mask.mask.size(); ++i) {
                IdSystemPattern.Mask maski = mask.mask.get(i);
                targets.putAll(collectMaskTargets(maski, FileNamePrefix.COLORED_MASK.name + "_" + (i + 1)));
            }
        }

        return targets;
    }

    /**
     * Collects the nine image attributes of one mask under a shared prefix. makePatternData2 looks
     * up files by these same attributes, so a new image attribute must also be added here, or its
     * lookup finds no target and resolves to an empty path.
     */
    private static Map<String, DownloadTarget> collectMaskTargets(IdSystemPattern.Mask mask, String prefix) {
        final Map<String, DownloadTarget> targets = new HashMap<>();

        putDownloadTarget(targets, mask.attr_src, prefix);
        putDownloadTarget(targets, mask.attr_imagesrc, prefix);
        putDownloadTarget(targets, mask.attr_shapesrc, prefix);
        putDownloadTarget(targets, mask.attr_secondsrc, prefix);
        putDownloadTarget(targets, mask.attr_thumbnail, prefix);
        putDownloadTarget(targets, mask.attr_obb_path, prefix);
        putDownloadTarget(targets, mask.attr_occluder_path, prefix);

        putDownloadTarget(targets, mask.attr_shapesrc3d, prefix);
        putDownloadTarget(targets, mask.attr_feathersrc3d, prefix);
        return targets;
    }

    /**
     * Adds nothing for a null or empty URL. The file name is the prefix, an underscore and the
     * last path segment of the URL: prefix pattern_mask_1 with URL .../img/lip.png gives
     * pattern_mask_1_lip.png.
     */
    private static void putDownloadTarget(Map<String, DownloadTarget> targets, String url, String prefix) {
        if (!TextUtils.isEmpty(url)) {
            targets.put(url, new DownloadTarget(prefix + "_" + new File(url).getName(), url));
        }
    }
}
