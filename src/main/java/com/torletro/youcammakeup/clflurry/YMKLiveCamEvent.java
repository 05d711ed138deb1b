/*
 * Builds the YMK_LiveCam analytics event: the constructor collects a source, an operation, an
 * optional mode and an optional tab category into params3, adds version 44 and passes the map to
 * finalizeParams. Much of the content comes from static fields: source, feature, record time, stay
 * start time, button link and route, hot sale type and the user-created flag. Screens set these
 * through the static setters before an event is built, because each Operation reads them only
 * while the constructor runs. The values stay in place across events until something sets them
 * again. Source can also pass between screens in an Intent through putToIntent and
 * restoreFromIntent.
 */
package com.torletro.youcammakeup.clflurry;

import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.preferences.AppSettings;

import com.torletro.youcammakeup.camera.LiveCategoryCtrl;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.unit.ExclusiveModeUnit;
import com.torletro.youcammakeup.utility.CachedLocation;

import java.util.HashMap;
import java.util.Map;

public class YMKLiveCamEvent extends FlurryBaseEvent {
    /**
     * Written into every event's source key; it is LAUNCHER until setSource or
     * Source.restoreFromIntent replaces it.
     */
    public static Source source = Source.LAUNCHER;
    /**
     * Base time for the staytime value of CAPTURE and BACK, which subtract it from
     * System.nanoTime(), so it must be taken from that same clock; if left at 0 the staytime spans
     * the whole nanoTime value.
     */
    public static long stayStartTime;
    /**
     * The map the constructor fills and hands to finalizeParams; setFavoriteIconShow and
     * setLookCounts also write here, while the other chained setters write to the inherited params
     * map.
     */
    public Map<String, String> params3 = new HashMap<>();
    public static boolean changeFeature;
    /**
     * Sent as recordtime only for a SAVE in VIDEO_RECORDING mode, and only when above 0.
     */
    public static long recordTime;
    /**
     * FEATURE_CLICK and FEATURE_SLIP send this as feature; it starts as "Original".
     */
    public static String feature = "Original";
    /**
     * When true, CAPTURE reports the look as user_create instead of the look title, unless the
     * look guid is exactly "Original".
     */
    public static boolean userCreated;
    /**
     * Sent as btn_link by SHOP_LOOK_PRODUCT_BUTTON and HOT_SALE; the empty default is sent
     * unchanged.
     */
    public static String buttonLink = "";
    /**
     * HOT_SALE adds hotsale_type only when this is non-empty.
     */
    public static String hotSaleType = "";
    public static boolean videoIconShow;
    /**
     * Sent as btn_route by the two product button operations; starts at A, which sends route_a.
     */
    public static ButtonRoute buttonRoute = ButtonRoute.A;

    public YMKLiveCamEvent(@NonNull Operation operation, Mode mode,
                           LiveCategoryCtrl.TabCategory category) {
        // Order matters: source goes in first, then the operation's keys, which read the static
        // fields above. After that come recordtime, mode and category, and finalizeParams comes
        // last so it sees the complete map.
        super("YMK_LiveCam");
        source.putToMap(params3);
        operation.addParams(this.params3);
        // Example: a SAVE in VIDEO_RECORDING with recordTime 12 adds recordtime "12"; the same
        // SAVE in VIDEO mode, or with recordTime 0, adds no recordtime key.
        if (mode == Mode.VIDEO_RECORDING && operation == Operation.SAVE && recordTime > 0) {
            params3.put("recordtime", String.valueOf(recordTime));
        }
        // NONE has an empty name, so the mode key is left out instead of being sent empty.
        if (mode != Mode.NONE) {
            params3.put("mode", mode.getName());
        }

        // NONE is likewise left out, so the event has no category key.
        if (category != LiveCategoryCtrl.TabCategory.NONE) {
            params3.put("category", category.getEventName());
        }
        params3.put("ver", "44");
        finalizeParams(params3);
    }

    /**
     * Set when the user clicks a category tab: CameraCtrl.sendTabEvent then sends the tab event
     * once and clears it.
     */
    private static boolean pendingEvent;

    public static boolean hasPendingEvent() {
        return pendingEvent;
    }

    /** setPendingEvent under the name LiveCategoryCtrl's tab click uses. */
    public static void setTabClicked(boolean clicked) {
        setPendingEvent(clicked);
    }

    public static void setPendingEvent(boolean pending) {
        pendingEvent = pending;
    }

    public static void setFeatureName(String featureName) {
        feature = featureName;
    }

    public static String getFeature() {
        return feature;
    }

    public static boolean isUserCreated() {
        return userCreated;
    }

    public static boolean isChangeFeature() {
        return changeFeature;
    }

    public static String getButtonLink() {
        return buttonLink;
    }

    public static ButtonRoute getButtonRoute() {
        return buttonRoute;
    }

    public static String getHotSaleType() {
        return hotSaleType;
    }

    public static boolean isVideoIconShow() {
        return videoIconShow;
    }

    /**
     * Sends AUTO_SELECT_LOOK only when the look guid is non-empty and is not
     * "default_original_looks"; TextUtils.isEmpty treats null as empty, so a null guid also
     * returns without building an event.
     */
    public static void sendAutoSelectLook(Mode mode, LiveCategoryCtrl.TabCategory category) {
        if (TextUtils.isEmpty(EventHelper.getPelneVel()) || "default_original_looks".equals(EventHelper.getPelneVel()))
            return;
        new YMKLiveCamEvent(Operation.AUTO_SELECT_LOOK, mode, category).send();
    }

    public YMKLiveCamEvent setLooksCategory(String category) {
        // Written to the inherited params map, not to params3.
        params.put("looks_category", category);
        return this;
    }

    public static void setButtonRoute(ButtonRoute route) {
        buttonRoute = route;
    }

    public static void setChangeFeature(boolean changeFeature) {
        YMKLiveCamEvent.changeFeature = changeFeature;
    }

    public static void setVideoIconShow(boolean videoIconShow) {
        YMKLiveCamEvent.videoIconShow = videoIconShow;
    }

    public static void setUserCreated(boolean userCreated) {
        YMKLiveCamEvent.userCreated = userCreated;
    }

    public static void setRecordTime(long recordTime) {
        YMKLiveCamEvent.recordTime = recordTime;
    }

    public static void setSource(@NonNull Source source) {
        YMKLiveCamEvent.source = source;
    }

    public YMKLiveCamEvent setCaptureButton(boolean isSmall) {
        // true selects SMALL, which sends small_btn; false selects MAIN, which sends main_btn.
        CaptureButton captureButton = isSmall ? CaptureButton.SMALL : CaptureButton.MAIN;
        params.put("capture_btn", captureButton.getName());
        return this;
    }

    public YMKLiveCamEvent setFavoriteIconShow(boolean shown) {
        params3.put("favorite_icon_show", yesNo(shown));
        return this;
    }

    public YMKLiveCamEvent setScrollLooksTab(boolean isScroll) {
        params.put("scroll_looks_tab", yesNo(isScroll));
        return this;
    }

    /**
     * Each count is written as a decimal string; (3, 12, 0) gives favorite_num "3", pf_look_num
     * "12" and my_look_num "0".
     */
    public YMKLiveCamEvent setLookCounts(int favorites, int pfLooks, int myLooks) {
        params3.put("favorite_num", String.valueOf(favorites));
        params3.put("pf_look_num", String.valueOf(pfLooks));
        params3.put("my_look_num", String.valueOf(myLooks));
        return this;
    }

    public YMKLiveCamEvent setTimer(int second) {
        // Seconds as a decimal string, so 3 becomes "3".
        params.put("timer", Integer.toString(second));
        return this;
    }

    /** The leaving-page event's two flags (a photo was taken, a look was applied); they have no parameter keys, so they are kept and not sent. */
    public boolean hasTakenPhoto;
    public boolean lookApplied;

    public YMKLiveCamEvent setHasTakenPhoto(boolean hasTakenPhoto) {
        this.hasTakenPhoto = hasTakenPhoto;
        return this;
    }

    public YMKLiveCamEvent setLookApplied(boolean lookApplied) {
        this.lookApplied = lookApplied;
        return this;
    }

    public YMKLiveCamEvent setVideoIconVisible(boolean isVisible){
        params.put("videoicon_show", yesNo(isVisible));
        return this;
    }

    /**
     * Where the user entered the camera from; each constant's string is the value sent as source
     * and the value stored in an Intent.
     */
    public enum Source {
        LAUNCHER("launcher"),
        RESULT_PAGE_CAM("resultpagecam"),
        DEEP_LINK("deeplink"),
        PREVIEW_PAGE("preview_page"),
        SINGLE_VIEW("single_view"),
        STORE_USE("store_use"),
        STORE_CAM("store_cam"),
        ALBUM_CAM("album_cam"),
        STORE_BACK("store_back"),
        AI_CAM("ai_camera"),
        BARCODE_SCAN("barcode_scan"),
        YMK_SHOP("ymk_shop"),
        ONE_TO_ONE_HISTORY("1to1_history"),
        AI_TRANSFER("ai_transfer"),
        SHADE_FINDER_CAM("selratia_cam"),
        LAUNCHER_LOOK("launcher_look"),
        LAUNCHER_FEATURED("launcher_featured"),
        LAUNCHER_RETOUCH("launcher_retouch");

        private final String name;

        Source(String name) {
            this.name = name;
        }

        /**
         * Builds a new array in declaration order on every call, so a caller that changes it
         * affects only its own copy.
         */
        public static Source[] getAll() {
            return new Source[]{
                    LAUNCHER,
                    RESULT_PAGE_CAM,
                    DEEP_LINK,
                    PREVIEW_PAGE,
                    SINGLE_VIEW,
                    STORE_USE,
                    STORE_CAM,
                    ALBUM_CAM,
                    STORE_BACK,
                    AI_CAM,
                    BARCODE_SCAN,
                    YMK_SHOP,
                    ONE_TO_ONE_HISTORY,
                    AI_TRANSFER,
                    SHADE_FINDER_CAM,
                    LAUNCHER_LOOK,
                    LAUNCHER_FEATURED,
                    LAUNCHER_RETOUCH
            };
        }

        /**
         * Linear search by the sent string, which reverses putToMap; "ai_camera" returns AI_CAM,
         * but "AI_CAM" matches nothing. Any unmatched string, including null, ends in
         * AssertionError.
         */
        public static Source fromName(String s) {
            for (Source source : values()) {
                if (source.name.equals(s)) {
                    return source;
                }
            }
            throw new AssertionError();
        }

        /**
         * Changes the static source only when the SourceClassName extra equals this enum's class
         * name, which putToIntent writes; any other Intent leaves source unchanged. A Source extra
         * that matches no constant throws from fromName.
         */
        public static void restoreFromIntent(Intent intent) {
            String className = intent.getStringExtra("SourceClassName");
            if (Source.class.getName().equals(className)) {
                String sourceName = intent.getStringExtra("Source");
                setSource(fromName(sourceName));
            }
        }

        public void putToMap(Map<String, String> params) {
            params.put("source", name);
        }

        public void putToIntent(Intent intent) {
            // Writes both extras that restoreFromIntent checks; the class-name extra marks the
            // Source extra as coming from this method.
            intent.putExtra("Source", name);
            intent.putExtra("SourceClassName", Source.class.getName());
        }
    }

    /**
     * Every constant reaches the base addParams, which writes the operation name and an optional
     * barcode_id. Constants with an override call it first and then add look, feature, location or
     * button keys, taken from EventHelper and the static fields.
     */
    public enum Operation {
        SHOW("show") {
            @Override
            public void addParams(Map<String, String> params) {
                super.addParams(params);
            }
        },
        /**
         * Click and slip on a look both send the look title and the look guid.
         */
        LOOKS_CLICK("looksclick") {
            @Override
            public void addParams(Map<String, String> params) {
                super.addParams(params);
                addLook(params);
                addLookGuid(params);
            }
        },
        LOOKS_SLIP("looksslip") {
            @Override
            public void addParams(Map<String, String> params) {
                super.addParams(params);
                addLook(params);
                addLookGuid(params);
            }
        },
        FEATURE_CLICK("featureclick") {
            @Override
            public void addParams(Map<String, String> params) {
                super.addParams(params);
                // Reads the static feature while the event is being built, so setFeatureName has
                // to be called before the constructor.
                params.put("feature", getFeature());
            }
        },
        FEATURE_SLIP("featureslip") {
            @Override
            public void addParams(Map<String, String> params) {
                super.addParams(params);
                params.put("feature", getFeature());
            }
        },
        CAPTURE("capture") {
            @Override
            public void addParams(Map<String, String> params) {
                super.addParams(params);
                // Reports the static flag, which stays set across events until setChangeFeature
                // changes it.
                params.put("change_feature", yesNo(isChangeFeature()));
                params.put("look", getLook());
                addLookGuid(params);

                // lat and lng are added only when the camera GPS setting is on and a cached
                // location copy exists; otherwise both keys are absent.
                Location loc = null;
                if (AppSettings.getCameraSettingGps()) {
                    loc = CachedLocation.getInstance().copyLastLocation();
                }
                if (loc != null) {
                    params.put("lat", String.valueOf(loc.getLatitude()));
                    params.put("lng", String.valueOf(loc.getLongitude()));
                }
                // Elapsed nanoseconds since stayStartTime, passed through nanosToMillis.
                params.put("staytime", nanosToMillis(System.nanoTime() - stayStartTime));
                params.put("skin_beautify", onOff(PreferenceHelper.isCameraSettingFilterOn()));
            }

            // Order of checks: a guid of exactly "Original" is returned as is; otherwise
            // user_create when userCreated is set, else the current look title.
            public final String getLook() {
                if ("Original".equals(EventHelper.getPelneVel())) {
                    return EventHelper.getPelneVel();
                }
                return YMKLiveCamEvent.isUserCreated() ? "user_create" : EventHelper.getLookTitle();
            }
        },
        BACK("back") {
            @Override
            public void addParams(Map<String, String> params) {
                super.addParams(params);
                // Same staytime measure as CAPTURE, taken when the event is built.
                params.put("staytime", nanosToMillis(System.nanoTime() - stayStartTime));
            }
        },
        CHANGE_CAMERA("changecamera"),
        HIDE_EFFECTS("hideeffects"),
        FLASH("flash"),
        MORE_LOOKS("more_looks"),
        VIDEO("video"),
        SAVE("save"),
        CANCEL("cancel"),
        CAMERA("camera"),
        RECORD_END("record_end"),
        SINGLE_VIEW("single_view"),
        MORE("more"),
        SHOP_LOOK_PRODUCT_BUTTON("product_button") {
            @Override
            public void addParams(Map<String, String> params) {
                super.addParams(params);
                addLookGuid(params);
                // The link and the route come from the static buttonLink and buttonRoute, so both
                // must be set before the event is built.
                params.put("btn_link", getButtonLink());
                params.put("btn_route", getButtonRoute().getName());
            }
        },
        PRODUCT_BUTTON_SHOW("button_show") {
            @Override
            public void addParams(Map<String, String> params) {
                super.addParams(params);
                addLookGuid(params);
                params.put("btn_route", getButtonRoute().getName());
            }
        },
        AUTO_SELECT_LOOK("auto_select_look") {
            @Override
            public void addParams(Map<String, String> params) {
                super.addParams(params);
                addLookGuid(params);
            }
        },
        HOT_SALE("hot_sale") {
            @Override
            public void addParams(Map<String, String> params) {
                super.addParams(params);
                addLookGuid(params);
                params.put("btn_link", getButtonLink());
                if (!TextUtils.isEmpty(getHotSaleType())) {
                    params.put("hotsale_type", getHotSaleType());
                }
            }
        },
        EFFECT("effect"),
        LOOKS("looks"),
        MAKEUP("makeup"),
        EFFECT_CLICK("effectclick") {
            @Override
            public void addParams(Map<String, String> params) {
                super.addParams(params);
                addEffectGuid(params);
            }
        },
        EFFECT_SLIP("effectslip") {
            @Override
            public void addParams(Map<String, String> params) {
                super.addParams(params);
                addEffectGuid(params);
            }
        },
        RESET("reset"),
        DETAIL("detail"),
        BUY_NOW("buy_now"),
        CLOSE("close"),
        INTERNAL_DEFINED_LEAVING_PAGE("leaving_page"),
        SCAN_PRODUCT("scan_product"),
        ADD_TO_CART("add_to_cart"),
        CART("cart"),
        ADD_ALL_TO_CART("add_all_to_cart"),
        HAIR("hair"),
        SKINCAM("skincam"),
        ONE_TO_ONE_ICON("1to1_icon"),
        ONE_TO_ONE_LINK("1to1_link"),
        ADD_TO_CART_ON_BALL("add_to_cart_on_ball"),
        MY_FAVORITE("my_favorite"),
        FAVORITE_ICON_CLICK("favorite_icon_click"),
        ADD_TO_FAVORITE("add_to_favorite"),
        LONG_PRESS_TO_FAVORITE("longpress_to_favorite"),
        DELETE_MY_LOOK("delete_my_look"),
        REMOVE_FROM_FAVORITE("remove_from_favorite"),
        DELETE_PF_LOOK("delete_pf_look"),
        /**
         * The tab key is fixed to my_favorite.
         */
        TAB_PAGE_SHOW("tab_pageshow") {
            @Override
            public void addParams(Map<String, String> params) {
                super.addParams(params);
                params.put("tab", "my_favorite");
            }
        },
        MORE_PREMIUM("more_premium"),
        PREMIUM("premium"),
        LOOKS_TAB_CLICK("looks_tab_click"),
        RETOUCH("retouch"),
        YCV_EDIT("ycv_edit"),
        FREE_SAMPLE("free_sample"),
        GET_FREE_SAMPLE("get_free_sample");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public static Operation[] getAll() {
            return new Operation[]{
                    SHOW,
                    LOOKS_CLICK,
                    LOOKS_SLIP,
                    FEATURE_CLICK,
                    FEATURE_SLIP,
                    CAPTURE,
                    BACK,
                    CHANGE_CAMERA,
                    HIDE_EFFECTS,
                    FLASH,
                    MORE_LOOKS,
                    VIDEO,
                    SAVE,
                    CANCEL,
                    CAMERA,
                    RECORD_END,
                    SINGLE_VIEW,
                    MORE,
                    SHOP_LOOK_PRODUCT_BUTTON,
                    PRODUCT_BUTTON_SHOW,
                    AUTO_SELECT_LOOK,
                    HOT_SALE,
                    EFFECT,
                    LOOKS,
                    MAKEUP,
                    EFFECT_CLICK,
                    EFFECT_SLIP,
                    RESET,
                    DETAIL,
                    BUY_NOW,
                    CLOSE,
                    INTERNAL_DEFINED_LEAVING_PAGE,
                    SCAN_PRODUCT,
                    ADD_TO_CART,
                    CART,
                    ADD_ALL_TO_CART,
                    HAIR,
                    SKINCAM,
                    ONE_TO_ONE_ICON,
                    ONE_TO_ONE_LINK,
                    ADD_TO_CART_ON_BALL,
                    MY_FAVORITE,
                    FAVORITE_ICON_CLICK,
                    ADD_TO_FAVORITE,
                    LONG_PRESS_TO_FAVORITE,
                    DELETE_MY_LOOK,
                    REMOVE_FROM_FAVORITE,
                    DELETE_PF_LOOK,
                    TAB_PAGE_SHOW,
                    MORE_PREMIUM,
                    PREMIUM,
                    LOOKS_TAB_CLICK,
                    RETOUCH,
                    YCV_EDIT,
                    FREE_SAMPLE,
                    GET_FREE_SAMPLE
            };
        }

        /**
         * The add methods take a raw Map and forward it to the typed put methods, so callers that
         * hold an untyped map can use them.
         */
        public static void addLook(Map params) {
            putLook(params);
        }

        public static void addLookGuid(Map params) {
            putLookGuid(params);
        }

        public static void addEffectGuid(Map params) {
            putEffectGuid(params);
        }

        public static void putEffectGuid(Map<String, String> params) {
            // Skipped when EventHelper reports the original look; otherwise effect_guid holds the
            // look name, not the guid getter's value.
            if (!EventHelper.isOriginalLook()) {
                params.put("effect_guid", EventHelper.getLookName());
            }
        }

        public static void putLook(Map<String, String> params) {
            params.put("look", EventHelper.getLookTitle());
        }

        public static void putLookGuid(Map<String, String> params) {
            // Written with whatever getPelneVel returns; unlike sendAutoSelectLook, there is no
            // empty check here.
            params.put("look_guid", EventHelper.getPelneVel());
        }

        /**
         * Base keys for every operation: the operation name, and barcode_id only when
         * ExclusiveModeUnit holds a non-empty barcode.
         */
        public void addParams(Map<String, String> params) {
            params.put("operation", name);

            if (!TextUtils.isEmpty(ExclusiveModeUnit.getBarcode())) {
                params.put("barcode_id", ExclusiveModeUnit.getBarcode());
            }
        }
    }

    public enum Mode {
        CAMERA("camera"),
        VIDEO("video"),
        VIDEO_RECORDING("video_recording"),
        /**
         * Marks the absence of a mode; the event constructor tests for it and leaves the mode key
         * out.
         */
        NONE(""),
        ;
        private final String name;

        Mode(String name) {
            this.name = name;
        }

        public static Mode[] getAll() {
            return new Mode[]{
                    CAMERA,
                    VIDEO,
                    VIDEO_RECORDING,
                    NONE
            };
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Which capture button was used; setCaptureButton chooses between the two from a boolean.
     */
    public enum CaptureButton {
        MAIN("main_btn"),
        SMALL("small_btn");

        private final String name;

        CaptureButton(String name) {
            this.name = name;
        }

        public static CaptureButton[] getAll() {
            return new CaptureButton[]{
                    MAIN,
                    SMALL
            };
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Route label sent as btn_route; the static buttonRoute starts at A.
     */
    public enum ButtonRoute {
        A("route_a"),
        B("route_b"),
        C("route_c");

        private final String name;

        ButtonRoute(String name) {
            this.name = name;
        }

        public static ButtonRoute[] getAll() {
            return new ButtonRoute[]{
                    A,
                    B,
                    C,
            };
        }

        public String getName() {
            return name;
        }
    }
}
