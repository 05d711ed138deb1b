/*
 * Maps editor features to tutorial button ids and resolves those ids to tutorial post links. Each
 * constant carries a button id string, and buttonIdFor finds the constant for a BeautyMode.
 * loadPostIds reads a button-id-to-post-id map from BannerAdUnitCache when it is still fresh and
 * non-empty, and otherwise requests it over the network. On success it replaces the static
 * postIdsByButton map. hasPostId and buildPostUri read that map, so they find nothing before a
 * load succeeds or after clearCache.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.peltarel;

import android.net.Uri;
import android.text.TextUtils;

import com.google.common.collect.ImmutableMap;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.TutorialPostIdsResponse;
import com.torletro.youcammakeup.utility.BannerAdUnitCache;
import com.torletro.youcammakeup.utility.networkcache.NetworkCacheFactory;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public enum TutorialHelper {
    EYE_SHADOW("tutorial_button_edit_eye_shadow"),
    FACE_CONTOUR("tutorial_button_edit_face_contour_pattern"),
    EYE_WEAR("tutorial_button_edit_eye_wear"),
    HAIRBAND("tutorial_button_edit_hair_band"),
    NECKLACE("tutorial_button_edit_necklace"),
    EARRINGS("tutorial_button_edit_earrings"),
    FACE_ART("tutorial_button_edit_face_art"),
    LIPSTICK("tutorial_button_edit_lipstick"),
    TEETH_WHITENER("tutorial_button_edit_whiten_teeth"),
    BLEMISH_REMOVAL("tutorial_button_edit_blemish_removal"),
    EYE_BROW("tutorial_button_edit_eye_brow"),
    WIG("tutorial_button_edit_wig"),
    HAIR_DYE("tutorial_button_edit_peltarel"),
    HAIR_DYE_FINE_TUNE("tutorial_button_edit_peltarel_fine_tune"),
    SKIN_CARE("tutorial_button_skincare");

    private final String mButtonId;

    /**
     * Keys are button id strings and values are post ids. The map is shared by all constants and
     * replaced wholesale on every successful load.
     */
    private static final Map<String, Long> postIdsByButton = new HashMap<>();

    /**
     * Covers 13 of the 15 constants. HAIR_DYE_FINE_TUNE and SKIN_CARE have no BeautyMode entry, so
     * buttonIdFor never returns their ids.
     */
    private static final Map<BeautyMode, TutorialHelper> buttonByBeautyMode = new ImmutableMap
            .Builder<BeautyMode, TutorialHelper>()
            .put(BeautyMode.EYE_SHADOW, EYE_SHADOW)
            .put(BeautyMode.FACE_CONTOUR, FACE_CONTOUR)
            .put(BeautyMode.EYE_WEAR, EYE_WEAR)
            .put(BeautyMode.HAIR_BAND, HAIRBAND)
            .put(BeautyMode.NECKLACE, NECKLACE)
            .put(BeautyMode.EARRINGS, EARRINGS)
            .put(BeautyMode.FACE_ART, FACE_ART)
            .put(BeautyMode.LIP_STICK, LIPSTICK)
            .put(BeautyMode.TEETH_WHITENER, TEETH_WHITENER)
            .put(BeautyMode.BLEMISH_REMOVAL, BLEMISH_REMOVAL)
            .put(BeautyMode.EYE_BROW, EYE_BROW)
            .put(BeautyMode.WIG, WIG)
            .put(BeautyMode.HAIR_DYE, HAIR_DYE)
            .build();

    TutorialHelper(final String buttonId) {
        mButtonId = buttonId;
    }

    /** A tutorial the editor is asked to show (EditViewActivity.callShowTutorial); the tutorial takes no data. */
    public static final class TutorialData {
    }

    public String getButtonId() {
        return mButtonId;
    }

    public static String buttonIdFor(final BeautyMode beautyMode) {
        final TutorialHelper button = buttonByBeautyMode.get(beautyMode);
        // A mode with no entry yields an empty string instead of null.
        return button != null ? button.getButtonId() : "";
    }

    public static boolean hasPostId(final String postButton) {
        return postIdsByButton.containsKey(postButton);
    }

    public static Uri buildPostUri(final String postButton) {
        // Null and empty ids are rejected, but an id missing from the map is not: its lookup is
        // null and the string ends in the text null. hasPostId tells whether an id is known.
        if (TextUtils.isEmpty(postButton)) {
            throw new IllegalArgumentException();
        }

        return Uri.parse("ybc://post/" + postIdsByButton.get(postButton));
    }

    /**
     * include fetching from cache & loading from network
     */
    public static Single<Map<String, Long>> loadPostIds() {
        // The value is cast back to a Map because fetchPostIds emits one. The map is stored only
        // on success, so a failed load leaves the previous map in place.
        return fetchPostIds()
                .doOnSuccess(new Consumer() {
                    @Override
                    public void accept(final Object o) throws Exception {
                        onPostIdsLoaded((Map) o);
                    }

                    public void onPostIdsLoaded(final Map<String, Long> postIds) throws Exception {
                        processTutorialPostIds(postIds);
                    }
                });
    }

    private static void processTutorialPostIds(final Map<String, Long> tutorialPostIds) {
        Log.d("TutorialHelper", "processTutorialPostIds: " + tutorialPostIds);
        // Clearing before putAll drops ids absent from the new result rather than merging them.
        postIdsByButton.clear();
        postIdsByButton.putAll(tutorialPostIds);
    }

    public static void clearCache() {
        // Empties both the persisted cache and the in-memory map, so the lookups report no posts
        // until the next successful load.
        BannerAdUnitCache.TUTORIAL_POST_IDS.clear();

        postIdsByButton.clear();
    }

    private static Single<Map<String, Long>> fetchPostIds() {
        // A) we may have cached ones and they do not require refresh
        if (!BannerAdUnitCache.TUTORIAL_POST_IDS.needQuery()) {
            final JSONObject cachedValue = BannerAdUnitCache.TUTORIAL_POST_IDS.getCachedJson();
            final Map<String, Long> cached = (cachedValue != null) ? TutorialPostIdsResponse.parsePostIds(cachedValue) : Collections.<String, Long>emptyMap();

            if (!cached.isEmpty()) {
                return Single.just(cached);
            }
        }

        // B) refresh cache
        return new NetworkCacheFactory.TutorialPostIdsRequest(BannerAdUnitCache.TUTORIAL_POST_IDS)
                .load()
                .map(new Function() {

                    // Unwraps the network response into its map of button ids to post ids.
                    @Override
                    public Object apply(Object o) throws Exception {
                        return toPostIds((TutorialPostIdsResponse) o);
                    }

                    public Map<String, Long> toPostIds(TutorialPostIdsResponse response) throws Exception {
                        return response.getPostIds();
                    }
                });
    }
}
