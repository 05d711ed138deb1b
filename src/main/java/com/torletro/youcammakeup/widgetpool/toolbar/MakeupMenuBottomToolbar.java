/*
 * Builds and drives the editor's bottom makeup menu, a horizontal RecyclerView that holds a Looks
 * entry and expandable groups (mouth, face, eye, hair, accessories). Each group's sub items carry
 * a per-mode click listener that enters that mode's feature room. The constructor creates the
 * listeners, which register themselves in the mode and sub-type maps, and then builds the items
 * from those maps; onActivityCreated then sets up the view model, the panel-type action table and
 * the RecyclerView. A tap and a startup request (enterPanel2, switchToMode) both enter a room
 * through the same chain: prepare or leave the attached panel, wait for SKU data, then instantiate
 * and swap in the room's panel class. StatusManager holds the shared makeup mode, beauty mode, sub
 * type and feature-room-ready flag that decide whether an entry may start. A second table keyed by
 * PanelType serves the regrouped menu, including AI pages and rooms opened after the current panel
 * is applied.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.PopupWindow;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.torletro.beautycircle.Intents;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.CameraLauncher;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.Meri_Add_Wali_Class;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.clflurry.CrossType;
import com.torletro.youcammakeup.clflurry.FacialHairEvent;
import com.torletro.youcammakeup.clflurry.YMKAllFeaturesClicksEvent;
import com.torletro.youcammakeup.clflurry.YMKFeatureRoomOperationEvent;
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent;
import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent.Operation;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.PanelKernel;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.torletro.youcammakeup.ImageStateCenter;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.torletro.youcammakeup.unit.BusyIndicatorHandle;
import app.multilayer.ActivityHost;
import app.multilayer.IntentLauncher;
import com.torletro.youcammakeup.unit.RecyclerScrollUtils;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.utility.AIHelper;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.utility.MarketNavigator;
import com.torletro.youcammakeup.utility.ToolbarConfig;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.activity.LauncherActivity;
import com.torletro.youcammakeup.widgetpool.dialogs.TryLookDialog;
import app.colorpicker.EditingSessionPanel;
import com.torletro.youcammakeup.widgetpool.panel.InteractivePanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyebrows.EyebrowsPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.ValsavelReshapePanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyecolor.EyeColorPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow.EyeShadowPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.facecontour.FaceContourPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.peltarel.PeltaRelPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.lipstick.LipstickPanel;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MenuAdapter;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MakeupGroupItem;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MenuItemAnimator;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.PlainMenuItem;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MenuSelectableItem;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.SubItem;
import com.pf.common.android.PackageUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.debug.NotAnError;
import futures.FutureChain;
import com.pf.common.concurrent.Futures2;
import com.pf.common.concurrent.ResultCallback;
import rxhelper.RxActions;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ColorResolver;
import com.pf.common.utility.LanguageUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.UriUtils;
import com.pf.common.utility.access.AccessResult;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.MakeupMode;
import com.pf.ymk.model.YMKFeatures;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import android.app.Dialog;
import com.pf.common.utility.ConditionalGuards;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.regrouping.MakeupMenuBottomToolbarRegrouping;
import com.torletro.youcammakeup.regrouping.MakeupMenuBottomToolbarRegroupingViewModel;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MakeupMenuItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import futures.ActionFutureCallback;
import futures.FutureUtils;
import futures.TaskCallback;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import w.dialogs.BusyIndicatorDialog;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import ui.BaseBottomToolbar;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import static com.pf.ymk.model.BeautyMode.*;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.toolbar.NewIconCtrl;

/**
 * Registers itself with the MenuAdapter as the item-click listener, so taps on selectable items
 * and group headers come back through onItemClick.
 */
public class MakeupMenuBottomToolbar
    extends BaseBottomToolbar
    implements FlexibleAdapter.OnItemClickListener {

    /**
     * Shared by onFeatureRoomEntered and enterLooksMode. Whichever entry happens first clears it
     * and skips its follow-up (afterEnter, or the Looks click event); every later entry runs that
     * follow-up.
     */
    private boolean isFirstLaunch = true;

    /**
     * Stays null until initViews runs. runWhenReady and subscribeAndRun use it as the sign that
     * the menu has been built.
     */
    private RecyclerView menuView;
    private MenuAdapter menuAdapter;
    /**
     * Told about each listener tap in ItemClickListener.onClick and refreshed by clearIcons after
     * a room is entered.
     */
    private NewIconCtrl iconController;

    /**
     * Set to false by the group listener's performClick and back to true by
     * onMenuAnimationsFinished and resetState; the layout manager's canScrollHorizontally reads
     * it.
     */
    private boolean menuScrollEnabled = true;
    /**
     * The last position scrollMenuTo moved to. enterLooksMode collapses and redraws the item at
     * this position, and it may hold a negative value because scrollMenuTo stores it unclamped.
     */
    private int scrollPosition = 0;

    /**
     * Only listeners built with a sub type land here, namely the two face contour listeners keyed
     * by CONTOUR and HIGHLIGHT. findListener reads this map for FACE_CONTOUR instead of
     * modeListeners.
     */
    private final Map<ItemSubType, ItemClickListener> subTypeListeners =  new EnumMap(ItemSubType.class);
    /**
     * Filled by ItemClickListener's one-argument constructor; a second listener for the same mode
     * would replace the first in this map.
     */
    private final Map<BeautyMode, ItemClickListener> modeListeners = new EnumMap(BeautyMode.class);
    /**
     * A single group-click listener that all five groups share; reloadMenu also hands it to the
     * regrouping view model's createItems.
     */
    private MakeupGroupItem.GroupClickListener menuItemListener;

    /**
     * This and each per-mode listener class below only bind a BeautyMode through the superclass
     * constructor, which registers the instance in a map. Their afterEnter is empty, so nothing
     * extra runs after a room is entered.
     */
    private class BlushClickListener extends ItemClickListener {

        BlushClickListener() {
            super(BeautyMode.BLUSH);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class SkinWhitenClickListener extends ItemClickListener {

        SkinWhitenClickListener() {
            super(BeautyMode.SKIN_TONER);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class ShineRemoverClickListener extends ItemClickListener {

        ShineRemoverClickListener() {
            super(BeautyMode.SHINE_REMOVAL);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class SkinSmootherClickListener extends ItemClickListener {

        SkinSmootherClickListener() {
            super(BeautyMode.SKIN_SMOOTHER);
        }

        @Override
        public void afterEnter() {

        }
    }


    private class BlemishClickListener extends ItemClickListener {

        BlemishClickListener() {
            super(BeautyMode.BLEMISH_REMOVAL);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class NoseContourClickListener extends ItemClickListener {

        NoseContourClickListener() {
            super(BeautyMode.CONTOUR_NOSE);
        }

        @Override
        public void afterEnter() {

        }
    }

    /**
     * Uses the two-argument constructor, so it is stored in subTypeListeners under CONTOUR rather
     * than in modeListeners; findListener falls back to this entry for FACE_CONTOUR when the sub
     * type has no listener.
     */
    private class FaceContourClickListener extends ItemClickListener {

        FaceContourClickListener() {
            super(BeautyMode.FACE_CONTOUR, ItemSubType.CONTOUR);
        }

        @Override
        public void afterEnter() {

        }
    }

    /**
     * Shares FACE_CONTOUR with the contour listener and differs only by the HIGHLIGHT sub type,
     * which getPanelClass and onFeatureRoomEntered use to choose the highlight panel and event
     * name.
     */
    private class FaceContourHighlightClickListener extends ItemClickListener {

        FaceContourHighlightClickListener() {
            super(BeautyMode.FACE_CONTOUR, ItemSubType.HIGHLIGHT);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class FaceReshaperClickListener extends ItemClickListener {

        FaceReshaperClickListener() {
            super(BeautyMode.FACE_RESHAPER);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class FacePaintClickListener extends ItemClickListener {

        FacePaintClickListener() {
            super(BeautyMode.FACE_ART);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class MustacheClickListener extends ItemClickListener {

        MustacheClickListener() {
            super(BeautyMode.MUSTACHE);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class EyelinerClickListener extends ItemClickListener {

        EyelinerClickListener() {
            super(BeautyMode.EYE_LINES);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class FalseLashClickListener extends ItemClickListener {

        FalseLashClickListener() {
            super(BeautyMode.EYE_LASHES);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class EyeShadowClickListener extends ItemClickListener {

        EyeShadowClickListener() {
            super(BeautyMode.EYE_SHADOW);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class EyeEnlargerClickListener extends ItemClickListener {

        EyeEnlargerClickListener() {
            super(BeautyMode.EYE_ENLARGER);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class EyeBagClickListener extends ItemClickListener {

        EyeBagClickListener() {
            super(BeautyMode.EYE_BAG_REMOVAL);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class RedEyeClickListener extends ItemClickListener {

        RedEyeClickListener() {
            super(BeautyMode.RED_EYE_REMOVAL);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class EyeBrowClickListener extends ItemClickListener {

        EyeBrowClickListener() {
            super(BeautyMode.EYE_BROW);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class ContactLensClickListener extends ItemClickListener {

        ContactLensClickListener() {
            super(BeautyMode.EYE_CONTACT);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class EyelidClickListener extends ItemClickListener {

        EyelidClickListener() {
            super(BeautyMode.DOUBLE_EYELID);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class EyeSparkleClickListener extends ItemClickListener {

        EyeSparkleClickListener() {
            super(BeautyMode.EYE_SPARKLE);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class LipStickClickListener extends ItemClickListener {

        LipStickClickListener() {
            super(BeautyMode.LIP_STICK);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class BackgroundClickListener extends ItemClickListener {

        BackgroundClickListener() {
            super(BeautyMode.BACKGROUND);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class SmileClickListener extends ItemClickListener {

        SmileClickListener() {
            super(BeautyMode.SMILE);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class LipReshapeClickListener extends ItemClickListener {

        LipReshapeClickListener() {
            super(BeautyMode.LIP_SIZE);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class BrowReshapeClickListener extends ItemClickListener {

        BrowReshapeClickListener() {
            super(BeautyMode.EYE_BROW_SHAPE);
        }

        @Override
        public void afterEnter() {

        }
    }

    /** The entry of a strength room that needs nothing after entering (the skin and lip plumper rooms). */
    private class StrengthClickListener extends ItemClickListener {

        StrengthClickListener(BeautyMode beautyMode) {
            super(beautyMode);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class TeethWhitenerClickListener extends ItemClickListener {

        TeethWhitenerClickListener() {
            super(BeautyMode.TEETH_WHITENER);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class HairStyleClickListener extends ItemClickListener {

        HairStyleClickListener() {
            super(BeautyMode.WIG);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class HairColorClickListener extends ItemClickListener {

        HairColorClickListener() {
            super(BeautyMode.HAIR_DYE);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class EyeWearClickListener extends ItemClickListener {

        EyeWearClickListener() {
            super(BeautyMode.EYE_WEAR);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class HairBandClickListener extends ItemClickListener {

        HairBandClickListener() {
            super(BeautyMode.HAIR_BAND);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class NecklaceClickListener extends ItemClickListener {

        NecklaceClickListener() {
            super(BeautyMode.NECKLACE);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class EarringsClickListener extends ItemClickListener {

        EarringsClickListener() {
            super(BeautyMode.EARRINGS);
        }

        @Override
        public void afterEnter() {

        }
    }

    private class HatClickListener extends ItemClickListener {

        HatClickListener() {
            super(BeautyMode.HAT);
        }

        @Override
        public void afterEnter() {

        }
    }

    /**
     * Exports the edited photo into another app. The tap shows a busy indicator and waits for the
     * top toolbar's beautifier task. Only onComplete acts, so the export starts after that task
     * ends whether it succeeded or failed.
     */
    private class CoverGirlClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // getToolBar turns a throwing getTopToolBar into null, and in that case the tap
            // returns before any busy indicator is shown.
            final TopToolBar toolBar = getToolBar();
            if (toolBar == null) {
                return;
            }

            final BusyIndicatorHandle busy = createBusyIndicator();

            Futures2.addCallback(toolBar.getBeautifierTask(),
                           AccessChecker.wrapCallback(AccessChecker.forActivity(getActivity()),
                                           new ResultCallback() {
                                               @Override
                                               public void onSuccess(Object input) {}

                                               @Override
                                               public void onComplete() {
                                                   busy.close();
                                                   promoteCoverGirl();
                                               }

                                               @Override
                                               public void onFailure(Throwable t) {}
                                           }));
        }

        /**
         * getTopToolBar can throw once the fragment is destroyed; this catches any Throwable, logs
         * it at debug level and gives null so callers just skip their work.
         */
        private TopToolBar getToolBar() {
            try {
                return getTopToolBar();
            } catch (Throwable t) {
                Log.d("MakeupMenuBottomToolbar", "Fragment destroyed.", t);
            }
            return null;
        }

        /**
         * Marks externalAppLaunched before leaving the app, then restores the top toolbar's state
         * when the share future completes, including the cancelled futures launchShareIntent
         * returns. The click event is sent at once, whatever the launch outcome.
         */
        private void promoteCoverGirl() {
            EditViewActivity.externalAppLaunched = true;

            Futures2.addCallback(launchShareIntent("xxxxxxxxxxxxxxxxxx",
                                             "xxxxxxxxxxxxxxxxxx.action.CollagePreLoad",
                                             null,
                                             "lobby_covergirl"),
                           AccessChecker.wrapCallback(AccessChecker.forActivity(getActivity()),
                                           new ResultCallback() {
                                               @Override
                                               public void onSuccess(Object input) {}

                                               @Override
                                               public void onComplete() {
                                                   TopToolBar toolBar = getToolBar();
                                                   if (toolBar != null) {
                                                       toolBar.restoreState();
                                                   }
                                               }

                                               @Override
                                               public void onFailure(Throwable t) {}
                                           }));
            new YMKAllFeaturesClicksEvent.ClicksBuilder(YMKAllFeaturesClicksEvent.PromotionFeature.COVER_GIRL).send();
        }

        /**
         * Has three outcomes. If the package is not installed, it opens its store page and returns
         * a cancelled future. If it is installed but no activity matches the action, category and
         * type, it starts the package's launch intent and returns a cancelled future. Otherwise it
         * exports the current image and sends it to the resolved activity, returning the export
         * future with the callbacks attached.
         */
        private ListenableFuture<Exporter.ExportResult> launchShareIntent(String packageName,
                                                               String action,
                                                               String type,
                                                               final String notFoundSource) {
            BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();

            if (!PackageUtils.isInstalled(Globals.getInstance(), packageName)) {
                MarketNavigator.openMarket(getActivity(),
                                  packageName,
                                  "ymk",
                                  notFoundSource);
                return Futures.immediateCancelledFuture();
            }

            // The activity lookup matches the package, the action, CATEGORY_DEFAULT and the given
            // MIME type; promoteCoverGirl passes a null type.
            final PackageManager pm = Globals.getInstance().getPackageManager();
            final ActivityInfo info = PackageUtils.resolveActivityWithType(pm,
                                                                        packageName,
                                                                        action,
                                                                        Intent.CATEGORY_DEFAULT,
                                                                        type);

            if (info == null) {
                // Launch application myself
                Intent launch = pm.getLaunchIntentForPackage(packageName);
                startActivity(launch);
                return Futures.immediateCancelledFuture();
            }

            // The cast requires the hosting activity to be an ActivityHost. requireNonNull
            // throws if the fragment is detached.
            final BusyIndicatorHandle busy =
                        ((ActivityHost) Objects.requireNonNull(activity))
                        .showBusyIndicator(0L, 0);

            // Exports the current image id in the default export options' format, with null as the
            // second argument.
            final Exporter.ExportFormat format = Exporter.ExportOptions.DEFAULT.format;

            return Futures2.addCallback(Exporter.export(StatusManager.getInstance().getImageId(), null, format),
                              new ResultCallback() {
                @Override
                public void onSuccess(Object input) {
                    Exporter.ExportResult shared = (Exporter.ExportResult) input;
                    // Targets the resolved component explicitly. The file goes both as a content
                    // URI in EXTRA_STREAM and as a file-URI string under "PHOTO_URI", together
                    // with the lobby cross-type tag. FLAG_GRANT_READ_URI_PERMISSION lets the
                    // receiving app read the content URI.
                    Intent intent = new Intent()
                        .setClassName(info.packageName, info.name)
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .setAction(Intent.ACTION_SEND)
                        .setType(type)
                        .putExtra(Intent.EXTRA_STREAM,
                                  UriUtils.toContentUri(Uri.fromFile(shared.getFile())))
                        .putExtra("PHOTO_URI", Uri.fromFile(shared.getFile()).toString())
                        .putExtra("CrossType", CrossType.YMK_LOBBY_COVERGILR.getType())
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // If the component can no longer be started between the lookup and
                    // startActivity, the user is sent to the store page with the same source tag.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        MarketNavigator.openMarket(getActivity(), packageName, "ymk", notFoundSource);
                    }
                }

                // A failed export also falls back to the store page rather than reporting an
                // error.
                @Override
                public void onFailure(Throwable t) {
                    MarketNavigator.openMarket(getActivity(), packageName, "ymk", notFoundSource);
                }

                // Runs after success or failure, so the busy indicator shown before the export is
                // closed on both paths.
                @Override
                public void onComplete() {
                    busy.close();
                }
            });
        }
    }

    /**
     * When the package is installed it views a custom-scheme deep link carrying the nail cross
     * type; when it is not installed, or no activity handles the link, it opens the store page
     * with source "lobby_nail". The click event is sent on every path.
     */
    private class NailClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            EditViewActivity.externalAppLaunched = true;

            String pkgName = "xxxxxxxxxxxxxx";

            if (PackageUtils.isInstalled(Globals.getInstance(), pkgName)) {
                Uri url = Uri.parse("ycn://action_modelhand?CrossType=" + CrossType.YMK_LOBBY_NAIL.getType());
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    MarketNavigator.openMarket(getActivity(), pkgName, "ymk", "lobby_nail");
                }
            } else {
                MarketNavigator.openMarket(getActivity(), pkgName, "ymk", "lobby_nail");
            }
            new YMKAllFeaturesClicksEvent.ClicksBuilder(YMKAllFeaturesClicksEvent.PromotionFeature.NAILS).send();
        }
    }

    /**
     * Leaves the install check and the store fallback to Intents.openCrossApp, passing a
     * custom-scheme URI with the fun-cam cross type and the source "lobby_ycf"; then it sends the
     * click event.
     */
    private class FunCamClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            EditViewActivity.externalAppLaunched = true;
            Intents.openCrossApp(getActivity(),
                      Uri.parse("ycf://action_funcam?CrossType=" + CrossType.YMK_LOBBY_YCF.getType()),
                      "ymk",
                      "lobby_ycf");
            new YMKAllFeaturesClicksEvent.ClicksBuilder(YMKAllFeaturesClicksEvent.PromotionFeature.FUN_CAM).send();
        }

    }

    /**
     * The order matters. A subclass's initViewModel must set viewModel before initViews calls
     * reloadMenu, or the built-in items stay. registerPanelActions reads the listener maps the
     * constructor filled. meraAD is assigned after the views exist and is used on every listener
     * tap.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewModel();
        registerPanelActions();
        initViews();
        meraAD = new Meri_Add_Wali_Class(getActivity());

    }

    /**
     * Gives null when the fragment is not attached to an EditViewActivity; enterPanel2 and
     * switchToMode check for that before touching the busy sessions.
     */
    private EditViewActivity.BusySessions getSession() {
        return getEditViewActivity() == null ? null : getEditViewActivity().getBusySessions();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bottom_toolbar_main_menu_flattened;
    }

    /**
     * Built once in the constructor and wrapped unmodifiable. It is the adapter's first data set
     * and the list selectMenuItem searches, even after reloadMenu has replaced the adapter's data.
     */
    private final List<eu.davidea.flexibleadapter.items.AbstractFlexibleItem<? extends eu.davidea.viewholders.FlexibleViewHolder>> menuItems;

    /**
     * The base of every mode entry. A constructor registers the instance in modeListeners or
     * subTypeListeners as a side effect, which is why the outer constructor creates listeners with
     * bare new expressions. subType stays NONE unless the two-argument constructor sets it.
     */
    abstract class ItemClickListener implements View.OnClickListener {
        final BeautyMode beautyMode;
        ItemSubType subType = ItemSubType.NONE;

        ItemClickListener(BeautyMode beautyMode) {
            this.beautyMode = beautyMode;
            modeListeners.put(beautyMode, this);
        }

        ItemClickListener(BeautyMode beautyMode, ItemSubType type) {
            this.beautyMode = beautyMode;
            subTypeListeners.put(type, this);
            subType = type;
        }

        /**
         * Final so subclasses cannot skip the sequence: tell the icon controller about the tapped
         * view, try to enter the room, then call meraAD's counter.
         */
        @Override
        public final void onClick(View view) {
            iconController.onViewClick(view);
            prepareAndEnter();
            meraAD.ADD_Chalao_Counter3();
        }

        /**
         * Enters only when the activity and fragment pass access, the attached panel is
         * interactive, the feature room is ready, and the mode or sub type differs from
         * StatusManager's. For example, tapping Lipstick while on LIP_STICK with sub type NONE
         * fails the last test, so the busy indicator closes and nothing else happens.
         * enterPanelByMode also calls this directly.
         */
        private void prepareAndEnter() {
            Log.d("MakeupMenuBottomToolbar",
                    "subItem onClick then call enter()");

            // Falls back to BusyIndicatorHandle.NONE when there is no edit activity, so every
            // later close call still has a handle to close.
            final BusyIndicatorHandle ksBusy =
                getEditViewActivity() != null ? getEditViewActivity().showBusyIndicator() : BusyIndicatorHandle.NONE;

            final AccessResult basePassed =
                AccessChecker.allOf(AccessChecker.forActivity(getActivity()),
                                AccessChecker.forFragment(MakeupMenuBottomToolbar.this));

            // The tutorial hint is dismissed on every tap that passes access, even one the checks
            // below then refuse.
            if (basePassed.pass()) {
                getTutorialHint().dismiss();
            }

            if (basePassed.pass()
                    && isPanelInteractive()
                    && StatusManager.getInstance().isFeatureRoomReady()
                    && (StatusManager.getInstance().getBeautyMode() != beautyMode
                        || StatusManager.getInstance().getItemSubType() != subType)) {
                // Clearing the ready flag first makes later taps fail the isFeatureRoomReady test
                // until this entry finishes; enterFeatureRoom's UI runnable or the image-id -1
                // branch sets it back.
                StatusManager.getInstance().setFeatureRoomReady(false);

                Log.d("MakeupMenuBottomToolbar", "Call createInitLocalSkuFuture()");

                // Chains the SKU-ready future into the attached panel's getPanelFuture, and
                // delivers the callback on the main thread, wrapped with the access result taken
                // at tap time. Only onComplete is overridden, so the entry goes on whatever result
                // the panel future ends with.
                Futures2.addCallbackOn(FutureChain.from(createSkuReadyFuture())
                           .transformAsync(v -> MakeupMenuBottomToolbar.this.getPanelFuture()),
                           AccessChecker.wrapCallback(basePassed, new ResultCallback<BeautifierTaskInfo>() {

                    @Override
                    public void onComplete() {
                        // An image id of -1 starts LauncherActivity instead of entering the
                        // feature room.
                        if (StatusManager.getInstance().getImageId() == -1) {
                            Log.d("MakeupMenuBottomToolbar",
                                "ImageID is -1, let user go to LauncherActivity");
                           ksBusy.close();
                            Intent i = new Intent(MakeupMenuBottomToolbar.this.getEditViewActivity(), LauncherActivity.class);
                            startActivity(i);
                            // No room is entered on this path, so the ready flag is set back here;
                            // otherwise every later tap would be refused.
                            StatusManager.getInstance().setFeatureRoomReady(true);
                            return;
                        }

                        enterFeatureRoom();
                        ksBusy.close();
                    }
                }), CallingThread.MAIN);
                return;
            }

            ksBusy.close();
        }

        /**
         * Returns a cancelled future when the activity fails access, and an immediate future
         * holding the mode name when the mode's feature type is not in PanelKernel's waiting set
         * (for example BLUSH resolves at once to "BLUSH" in that case). Otherwise it waits on
         * waitForSkuReady for the type and current language.
         */
        private ListenableFuture<String> createSkuReadyFuture() {
            EditViewActivity activity = getEditViewActivity();
            if (!AccessChecker.forActivity(activity).pass()) {
                return Futures.<String>immediateCancelledFuture();
            }

            if (!PanelKernel.getWaitingFeatureTypes().contains(
                beautyMode.getFeatureType().toString())) {
               return Futures.immediateFuture(beautyMode.name());
            }
            Log.d("MakeupMenuBottomToolbar", "To subscribe waitForSkuReady, type: " + beautyMode.getFeatureType() + ", language: " + LanguageUtils.getLanguage());
            final SettableFuture<String> future = SettableFuture.create();
            // The subscription is added to the activity's disposables so it ends with the
            // activity; errors go to ErrorHandler.DEFAULT.
            activity.addDisposable(PanelKernel.getSkuSync()
                .waitForSkuReady(beautyMode.getFeatureType().toString(), LanguageUtils.getLanguage())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    Log.d("MakeupMenuBottomToolbar", "waitForSkuReady done, mBeautyMode.name(): " + beautyMode.name());
                    future.set(beautyMode.name());
                })
                .subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
            return future;
        }

        /**
         * StatusManager gets the mode and sub type before the panel is built, so the adapter's
         * full rebind and the new panel both see the new selection. The panel is made by
         * reflection, which needs a no-argument constructor; any failure is rethrown wrapped by
         * ExceptionUtils.
         */
        private void enterFeatureRoom() {
            Log.d("MakeupMenuBottomToolbar", "enterFeatureRoom");
            StatusManager.getInstance().setBeautyMode(beautyMode);
            StatusManager.getInstance().setItemSubType(subType);
            MakeupMenuBottomToolbar.this.menuAdapter.notifyDataSetChanged();
        	EditingSessionPanel panel;
            try {
                // getPanelClass gives null for a mode with no case, and requireNonNull then
                // throws; the catch rethrows that as well.
                panel = Objects.requireNonNull(getPanelClass()).newInstance();
            } catch (Throwable t) {
                throw ExceptionUtils.wrap(t);
            }
            // The same toolbar configuration switchToMode applies when it moves into Looks.
            StatusManager.applyToolbarConfig(
                new ToolbarConfig.Builder()
                    .setTopToolbar(-1)
                    .setBottomToolbar(-1)
                    .setSlider(-1)
                    .setCompareButton(4)
                    .setUndoRedo(-1)
                    .build());

            // The makeup mode is rewritten only when the room belongs to another makeup mode than
            // the current one.
            if (StatusManager.getInstance().getMakeupMode() != beautyMode.getMakeupMode()) {
                StatusManager.getInstance().setMakeupMode(beautyMode.getMakeupMode(), true);
            }
            // commitAllowingStateLoss lets the swap commit even after the activity has saved its
            // state, at the cost of this change not being kept in that saved state.
            getEditViewActivity().replacePanel(panel).commitAllowingStateLoss();

            // The icons refresh, the ready flag is set back and the enter event is sent on the UI
            // thread, after the replace has been committed; until then prepareAndEnter refuses
            // other taps.
            Globals.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearIcons();
                    StatusManager.getInstance().setFeatureRoomReady(true);
                    onFeatureRoomEntered();
                }
            });

            final EditViewActivity activity = getEditViewActivity();
            if (activity != null) {
                StatusManager.getInstance().setBeautyMode(beautyMode);
            }
        }

        /**
         * The event name comes from the mode's event feature, except for FACE_CONTOUR. There the
         * sub type picks the name: HIGHLIGHT gives FaceHighlight, and any other sub type gives
         * FaceContourPattern.
         */
        private void onFeatureRoomEntered() {
        	String panelName = beautyMode.getEventFeature().getName();
			
            if (beautyMode == FACE_CONTOUR) {
            	if (subType == ItemSubType.HIGHLIGHT) {
            		panelName = YMKFeatures.EventFeature.FaceHighlight.getName();
            	} else {
            		panelName = YMKFeatures.EventFeature.FaceContourPattern.getName();
            	}
            }

            YMKFeatureRoomOperationEvent.sendFeatureEnter(panelName);

            // The first entry of the fragment's life, whether a room or Looks, clears the flag and
            // skips afterEnter; every later entry runs it.
            if (isFirstLaunch) {
                isFirstLaunch = false;
            } else {
                afterEnter();
            }
        }

        /**
         * Called after every room entry except the first; every listener in this class leaves it
         * empty.
         */
        abstract void afterEnter();

        /**
         * Maps the listener's mode to its panel class, with FACE_CONTOUR split by sub type. Any
         * mode with no case returns null, which makes enterFeatureRoom throw, so a new room needs
         * its case here.
         */
        private Class<? extends EditingSessionPanel> getPanelClass() {
            switch (beautyMode) {
                case BLUSH: return com.torletro.youcammakeup.widgetpool.panel.ng.blush.BlushPanel.class;
                case SKIN_TONER: return com.torletro.youcammakeup.widgetpool.panel.ng.foundation.FaceFoundationPanel.class;
                case SHINE_REMOVAL: return com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.ShineRemovalPanel.class;
                case SKIN_SMOOTHER: return app.dradezo.SkinSmootherStrengthPanel.class;
                case BLEMISH_REMOVAL: return app.beautify.BlemishRemovalPanel.class;
                case CONTOUR_NOSE: return com.torletro.youcammakeup.widgetpool.panel.ng.beautify.auto.ContourNosePanel.class;
                case FACE_CONTOUR: return subType == ItemSubType.HIGHLIGHT ? facecontour.HighlightPanel.class : FaceContourPanel.class;
                case FACE_RESHAPER: return com.torletro.youcammakeup.widgetpool.panel.ng.beautify.auto.FaceReshaperPanel.class;
                case FACE_ART: return com.torletro.youcammakeup.widgetpool.panel.ng.facepaint.FacePaintPanel.class;
                case EYE_LINES: return com.torletro.youcammakeup.widgetpool.panel.ng.eyeliner.EyelinerPanel.class;
                case EYE_LASHES: return com.torletro.youcammakeup.widgetpool.panel.ng.eyelashes.EyelashesPanel2.class;
                case EYE_SHADOW: return EyeShadowPanel.class;
                case EYE_ENLARGER: return com.torletro.youcammakeup.widgetpool.panel.ng.beautify.auto.EyeEnlargerPanel.class;
                case EYE_BAG_REMOVAL: return com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.EyeBagStrengthPanel.class; // the editor's eye bag panel (EyeBagRemovalPanel is the skin-care removal screen's)
                case RED_EYE_REMOVAL: return app.beautify.RedEyeRemovalPanel.class;
                case EYE_BROW: return EyebrowsPanel.class;
                case EYE_CONTACT: return EyeColorPanel.class;
                case DOUBLE_EYELID: return com.torletro.youcammakeup.widgetpool.panel.ng.doubleeyelid.DoubleEyelidPanel.class;
                case EYE_SPARKLE: return app.dradezo.EyeSparkleStrengthPanel.class;
                case LIP_STICK: return LipstickPanel.class;
                case TEETH_WHITENER: return app.dradezo.TeethWhitenerPanel.class;
                case WIG: return com.torletro.youcammakeup.widgetpool.panel.ng.wig.WigPanel.class;
                case HAIR_DYE: return PeltaRelPanel.class;
                case EYE_WEAR: return zenvaria.EyewearPanel.class;
                case HAIR_BAND: return zenvaria.HeadbandPanel.class;
                case NECKLACE: return zenvaria.NecklacePanel.class;
                case EARRINGS: return zenvaria.EarringsPanel.class;
                case HAT: return zenvaria.HatPanel.class;
                case BACKGROUND: return app.background.BackgroundPanel.class;
                case SMILE: return smile.SmileFragment.class;
                case LIP_SIZE: return com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.LipReshapePanel.class;
                case EYE_BROW_SHAPE: return com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.BrowReshapePanel.class;
                case CONCEALER: return com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.ConcealerStrengthPanel.class;
                case REDNESS_REMOVAL: return com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.RednessRemovalPanel.class;
                case PORE_REMOVAL: return com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.PoreRemovalPanel.class;
                case WRINKLE_REMOVAL: return com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.WrinkleRemovalPanel.class;
                case DARK_CIRCLE_REMOVAL: return com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.DarkCircleStrengthPanel.class;
                case LIP_PLUMPER: return com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.LipStrengthPanel.class;
            }
            return null;
        }
    }

    /**
     * Refreshes the new-icon controller. It runs after a room is entered and when a makeup mode
     * other than UNDEFINED or LOOKS is selected.
     */
    private void clearIcons() {
        iconController.refresh();
    }

    /**
     * Ignores taps while StatusManager is already in LOOKS, so a second tap does not close and
     * reopen Looks.
     */
    private class LooksClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (StatusManager.getInstance().getMakeupMode() != MakeupMode.LOOKS) {
                enterLooksMode();
            }
        }
    }

    /**
     * Dismisses the hint, disables the edit screen's panels and waits for the attached panel's
     * session future. On completion it collapses the group at scrollPosition and closes the
     * feature room, and closeFeatureRoom's runnable then shows the Looks toolbar and sets LOOKS
     * with an UNDEFINED beauty mode.
     */
    private void enterLooksMode() {
        getTutorialHint().dismiss();

        final EditViewActivity activity = getEditViewActivity();
        final AccessResult passed = AccessChecker.forActivity(activity);
        if (!passed.pass()) {
            return;
        }

        activity.setPanelEnabled(false);

        Futures2.addCallback(getPanelFuture(), AccessChecker.wrapCallback(passed, new ResultCallback<BeautifierTaskInfo>() {
            @Override
            public void onComplete() {
                // Access is tested again because the activity may have gone while the panel future
                // was running.
                if (!passed.pass()) {
                    return;
                }
                if (menuAdapter.isExpanded(scrollPosition)) {
                    menuAdapter.collapse(scrollPosition);
                }
                activity.closeFeatureRoom(AccessChecker.wrapRunnable(passed, new Runnable() {
                    @Override
                    public void run() {
                        activity.showLooksToolbar();
                        StatusManager.getInstance().setMakeupMode(MakeupMode.LOOKS, true);
                        StatusManager.getInstance().setBeautyMode(BeautyMode.UNDEFINED);
                        // Position 0 is the Looks entry in the constructor's list order;
                        // scrollPosition is the group that was just collapsed, so both rows are
                        // redrawn with the new mode.
                        menuAdapter.notifyItemChanged(0);
                        menuAdapter.notifyItemChanged(scrollPosition);

                        String panelName = YMKFeatures.EventFeature.Looks.getName();
                        YMKFeatureRoomOperationEvent.sendFeatureEnter(panelName);

                        // Shares isFirstLaunch with the room entries, so the first entry of either
                        // kind sends no Looks click event.
                        if (isFirstLaunch) {
                            isFirstLaunch = false;
                        } else {
                            new YMKAllFeaturesClicksEvent.ClicksBuilder(YMKFeatures.EventFeature.Looks).send();
                        }
                    }
                }));
            }

            @Override
            public void onSuccess(BeautifierTaskInfo input) {
            }

            @Override
            public void onFailure(Throwable t) {
            }

        }));
    }

    /**
     * For FACE_CONTOUR it reads subTypeListeners and falls back to CONTOUR when the sub type has
     * no listener; for example, (FACE_CONTOUR, NONE) gives the contour listener. Other modes come
     * from modeListeners and give null when no listener was built for them.
     */
    private ItemClickListener findListener(BeautyMode beautyMode, ItemSubType subType) {
        if (beautyMode == BeautyMode.FACE_CONTOUR) {
            ItemSubType type = subType;
            if (subTypeListeners.get(type) == null) {
                type = ItemSubType.CONTOUR;
            }
            return subTypeListeners.get(type);
        }
        return modeListeners.get(beautyMode);
    }

    /**
     * Creates every listener first so the maps are full before the items read them, then builds
     * the Looks entry and the groups, and freezes the list. None of this touches views; they are
     * bound later in initViews.
     */
    public MakeupMenuBottomToolbar() {

        // These expressions are kept for their side effect: each listener puts itself into
        // modeListeners or subTypeListeners, and nothing else holds the instances.
        new BlushClickListener();
        new SkinWhitenClickListener();
        new ShineRemoverClickListener();
        new SkinSmootherClickListener();
        new BlemishClickListener();
        new NoseContourClickListener();
        new FaceContourHighlightClickListener();
        new FaceContourClickListener();
        new FaceReshaperClickListener();
        new FacePaintClickListener();
        new MustacheClickListener();
        new EyelinerClickListener();
        new FalseLashClickListener();
        new EyeShadowClickListener();
        new EyeEnlargerClickListener();
        new EyeBagClickListener();
        new RedEyeClickListener();
        new EyeBrowClickListener();
        new ContactLensClickListener();
        new EyelidClickListener();
        new EyeSparkleClickListener();
        new LipStickClickListener();
        new TeethWhitenerClickListener();
        new HairStyleClickListener();
        new HairColorClickListener();
        new EyeWearClickListener();
        new HairBandClickListener();
        new NecklaceClickListener();
        new EarringsClickListener();
        new HatClickListener();
        new BackgroundClickListener();
        new SmileClickListener();
        new LipReshapeClickListener();
        new BrowReshapeClickListener();
        // Strength rooms without a class of their own share StrengthClickListener, one instance
        // per mode, registered in modeListeners like the others.
        new StrengthClickListener(CONCEALER);
        new StrengthClickListener(REDNESS_REMOVAL);
        new StrengthClickListener(PORE_REMOVAL);
        new StrengthClickListener(WRINKLE_REMOVAL);
        new StrengthClickListener(DARK_CIRCLE_REMOVAL);
        new StrengthClickListener(LIP_PLUMPER);

    	// When the activity passes access, nothing is purchased and ImageStateCenter has a
    	// try-look message, the group tap first shows TryLookDialog. Its store button opens the
    	// web store page and its continue button runs the tap; in every other case the tap runs at
    	// once.
    	menuItemListener = new MakeupGroupItem.GroupClickListener() {
            @Override
            public void onClick2(int position, eu.davidea.viewholders.ExpandableViewHolder holder, MakeupGroupItem group) {
                final  Runnable runnable = () -> performClick(holder);

                if (AccessChecker.forActivity(getActivity()).pass()
                        && !IAPInfo.getInstance().hasPurchased()
                        && !TextUtils.isEmpty(ImageStateCenter.getInstance().getTryLookPopupMessage())) {
                    final String message = ImageStateCenter.getInstance().getTryLookPopupMessage();
                    final TryLookDialog dialog = new TryLookDialog(Objects.requireNonNull(getActivity()), message);
                    dialog.setStoreListener(view -> openPromoLink(view));
                    dialog.setContinueListener(view -> closeAndRun(runnable, view));
                    dialog.show();
                } else {
                    runnable.run();
                }
            }

            // Freezes horizontal scrolling and the scroll animations, then replays the holder's
            // click 200 ms later, so the group expands while the list cannot move.
            // onMenuAnimationsFinished turns both back on.
            private void performClick(eu.davidea.viewholders.ExpandableViewHolder holder) {
                MakeupMenuBottomToolbar.this.menuScrollEnabled = false;
                menuAdapter.setAnimationOnForwardScrolling(false).setAnimationOnReverseScrolling(false);
                menuView.postDelayed(()->   clickView(holder), 200L);
            }

            private void clickView(eu.davidea.viewholders.ExpandableViewHolder holder) {
                holder.onClick(holder.itemView);
            }

            private void openPromoLink(View view) {
                CameraLauncher.openUrl(getActivity(),
                    IAPWebStoreHelper.getStoreUrl("photoedit_try_look_popup"));
            }

            // The busy indicator closes in doFinally, so it closes whether prepareTryLook
            // completes or fails; the deferred group click runs when it completes.
            private void closeAndRun(Runnable runnable, View view) {
                final BusyIndicatorHandle busyIndicatorHandle = createBusyIndicator();
                getEditViewActivity().prepareTryLook()
                    .doFinally(busyIndicatorHandle::close)
                    .subscribe(
                        RxActions.fromRunnable(
                            runnable::run));
            }};

        // The one entry that is not a group: a plain item bound to LooksClickListener and tagged
        // with MakeupMode.LOOKS.
        final PlainMenuItem looks = new PlainMenuItem(
                R.drawable.image_selector_bottombar_main_looks_btn,
                R.string.makeup_mode_looks,
                new LooksClickListener(),
                MakeupMode.LOOKS);

        // Each group takes a makeup mode, which selectMenuItem matches against a beauty mode's
        // makeup mode, and an Operation, which onItemClick sends in the saving-page event when the
        // group is found expanded.
        final MakeupGroupItem mouth = new MakeupGroupItem(
                R.drawable.image_selector_group_mouse,
                R.string.makeup_mode_mouth,
                MakeupMode.MOUTH,
                Operation.MOUTH);
        // Each sub item takes its listener from the maps filled above and repeats that listener's
        // mode; scrollToSubItem finds the item by that mode.
        mouth.addSubItem(
            new SubItem(R.drawable.image_selector_mouse_lip_color,
                        R.string.beautifier_lip_stick,
                        modeListeners.get(LIP_STICK),
                        LIP_STICK,
                        mouth));
        mouth.addSubItem(
            new SubItem(R.drawable.image_selector_mouse_teeth,
                        R.string.beautifier_teeth_whitener,
                        modeListeners.get(TEETH_WHITENER),
                        TEETH_WHITENER,
                        mouth));

        final MakeupGroupItem face = new MakeupGroupItem(
                R.drawable.image_selector_group_face,
                R.string.makeup_mode_face,
                MakeupMode.FACE,
                Operation.FACE);
        face.addSubItem(new SubItem(R.drawable.image_selector_face_smoothener, R.string.beautifier_skin_smoothen, modeListeners.get(SKIN_SMOOTHER), SKIN_SMOOTHER, face));
        face.addSubItem(new SubItem(R.drawable.image_selector_face_foundation, R.string.beautifier_skin_whiten, modeListeners.get(SKIN_TONER), SKIN_TONER, face));
        face.addSubItem(new SubItem(R.drawable.image_selector_face_blush, R.string.beautifier_complexion, modeListeners.get(BLUSH), BLUSH, face));
        // The two face contour entries take their listeners from subTypeListeners and pass the sub
        // type as well, which scrollToSubItem matches when a sub type is requested.
        face.addSubItem(new SubItem(R.drawable.image_selector_face_contour, R.string.beautifier_face_contour, subTypeListeners.get(ItemSubType.CONTOUR), FACE_CONTOUR, face, ItemSubType.CONTOUR));
        face.addSubItem(new SubItem(R.drawable.image_selector_face_highlight, R.string.beautifier_face_highlight, subTypeListeners.get(ItemSubType.HIGHLIGHT), FACE_CONTOUR, face, ItemSubType.HIGHLIGHT));
        face.addSubItem(new SubItem(R.drawable.image_selector_face_paint, R.string.beautifier_face_art, modeListeners.get(FACE_ART), FACE_ART, face));
        face.addSubItem(new SubItem(R.drawable.image_selector_face_shapere, R.string.beautifier_face_reshape, modeListeners.get(FACE_RESHAPER), FACE_RESHAPER, face));

        face.addSubItem(new SubItem(R.drawable.image_selector_face_nose, R.string.beautifier_contour_nose, modeListeners.get(CONTOUR_NOSE), CONTOUR_NOSE, face));
        face.addSubItem(new SubItem(R.drawable.image_selector_face_blemish, R.string.beautifier_pimple, modeListeners.get(BLEMISH_REMOVAL), BLEMISH_REMOVAL, face));
        face.addSubItem(new SubItem(R.drawable.image_selector_face_shine, R.string.beautifier_oil_removal, modeListeners.get(SHINE_REMOVAL), SHINE_REMOVAL, face));

        final MakeupGroupItem eye = new MakeupGroupItem(
                R.drawable.image_selector_group_eye,
                R.string.makeup_mode_eye,
                MakeupMode.EYE,
                Operation.EYE);
        eye.addSubItem(new SubItem(R.drawable.image_selector_eye_liner, R.string.beautifier_eye_lines, modeListeners.get(EYE_LINES), EYE_LINES, eye));
        eye.addSubItem(new SubItem(R.drawable.image_selector_eye_lashes, R.string.beautifier_eye_lashes, modeListeners.get(EYE_LASHES), EYE_LASHES, eye));
        eye.addSubItem(new SubItem(R.drawable.image_selector_eye_shadow, R.string.beautifier_eye_shadow, modeListeners.get(EYE_SHADOW), EYE_SHADOW, eye));
        eye.addSubItem(new SubItem(R.drawable.image_selector_eye_brows, R.string.beautifier_eye_brow, modeListeners.get(EYE_BROW), EYE_BROW, eye));
        eye.addSubItem(new SubItem(R.drawable.image_selector_eye_contact, R.string.beautifier_eye_contact, modeListeners.get(EYE_CONTACT), EYE_CONTACT, eye));
        eye.addSubItem(new SubItem(R.drawable.image_selector_eye_bag, R.string.beautifier_eye_bag, modeListeners.get(EYE_BAG_REMOVAL), EYE_BAG_REMOVAL, eye));
        eye.addSubItem(new SubItem(R.drawable.image_selector_eye_enlarge, R.string.beautifier_enlarge_eye, modeListeners.get(EYE_ENLARGER), EYE_ENLARGER, eye));
        eye.addSubItem(new SubItem(R.drawable.image_selector_eye_brighten, R.string.beautifier_sparkle_eye, modeListeners.get(EYE_SPARKLE), EYE_SPARKLE, eye));
        eye.addSubItem(new SubItem(R.drawable.image_selector_eye_lid, R.string.beautifier_eyelid, modeListeners.get(DOUBLE_EYELID), DOUBLE_EYELID, eye));
        eye.addSubItem(new SubItem(R.drawable.image_selector_eye_red_eye, R.string.beautifier_red_eye, modeListeners.get(RED_EYE_REMOVAL), RED_EYE_REMOVAL, eye));

        // The hair group is tagged with MakeupMode.WIG, so selectMenuItem expands it for modes
        // whose makeup mode is WIG.
        final MakeupGroupItem hair = new MakeupGroupItem(
                R.drawable.image_selector_group_hair,
                R.string.makeup_mode_hair,
                MakeupMode.WIG,
                Operation.HAIR);
        hair.addSubItem(new SubItem(R.drawable.image_selector_hair_color, R.string.beautifier_hair_color, modeListeners.get(HAIR_DYE), HAIR_DYE, hair));
        hair.addSubItem(new SubItem(R.drawable.image_selector_hair_style, R.string.beautifier_hair_style, modeListeners.get(WIG), WIG, hair));

        final MakeupGroupItem accessories = new MakeupGroupItem(
                R.drawable.image_selector_group_accessories,
                R.string.makeup_mode_accessories,
                MakeupMode.ACCESSORY,
                Operation.ACCESSORIES);
        accessories.addSubItem(new SubItem(R.drawable.image_selector_accessories_eyewear, R.string.accessories_eyewear, modeListeners.get(EYE_WEAR), EYE_WEAR, accessories));
        accessories.addSubItem(new SubItem(R.drawable.image_selector_accessories_hair_band, R.string.accessories_hair_band, modeListeners.get(HAIR_BAND), HAIR_BAND, accessories));
        accessories.addSubItem(new SubItem(R.drawable.image_selector_accessories_necklace, R.string.accessories_necklace, modeListeners.get(NECKLACE), NECKLACE, accessories));
        accessories.addSubItem(new SubItem(R.drawable.image_selector_accessories_earrings, R.string.accessories_earrings, modeListeners.get(EARRINGS), EARRINGS, accessories));
        accessories.addSubItem(new SubItem(R.drawable.image_selector_accessories_hat, R.string.accessories_hat, modeListeners.get(HAT), HAT, accessories));

        // All five groups share menuItemListener, so the try-look dialog and the delayed click
        // apply to each group alike.
        mouth.setGroupClickListener(menuItemListener);
        face.setGroupClickListener(menuItemListener);
        eye.setGroupClickListener(menuItemListener);
        hair.setGroupClickListener(menuItemListener);
        accessories.setGroupClickListener(menuItemListener);

        // The list order sets the adapter positions: Looks at 0, then mouth, face, eye, hair and
        // accessories. enterLooksMode's notifyItemChanged(0) depends on Looks staying first.
        final List<eu.davidea.flexibleadapter.items.AbstractFlexibleItem<? extends eu.davidea.viewholders.FlexibleViewHolder>> tmpList = new LinkedList<>();
        tmpList.add(looks);
        tmpList.add(mouth);
        tmpList.add(face);
        tmpList.add(eye);
        tmpList.add(hair);
        tmpList.add(accessories);

        // The promotion entries are built only while the consultation preference is disabled.
        if (!QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
            final PlainMenuItem ycp = new PlainMenuItem(
                R.drawable.image_selector_bottombar_main_ycp_promotion_btn,
                R.string.makeup_ycp_promotion,
                new CoverGirlClickListener(), true);
            final PlainMenuItem ycn = new PlainMenuItem(
                R.drawable.image_selector_bottombar_main_ycn_promotion_btn,
                R.string.makeup_ycn_promotion,
                new NailClickListener(), true);
            final PlainMenuItem ycf = new PlainMenuItem(
                R.drawable.feature_room_fun_cam_btn_gif,
                R.string.install_ycf,
                new FunCamClickListener(), true);
        }

        // Wrapped unmodifiable; the adapter and selectMenuItem read this fixed list.
        menuItems = Collections.unmodifiableList(tmpList);
    }

    /**
     * Falls back to BusyIndicatorHandle.NONE without an edit activity, so callers can close the
     * handle in either case.
     */
    private BusyIndicatorHandle createBusyIndicator() {
        return getEditViewActivity() != null ? getEditViewActivity().showBusyIndicator() : BusyIndicatorHandle.NONE;
    }

    /**
     * Does nothing before initViews has found the RecyclerView.
     */
    public void setMenuVisibility(int visibility) {
        if (menuView != null) {
            menuView.setVisibility(visibility);
        }
    }

    /** Shows the makeup menu (a menu deep link). */
    public void openMenu() {
        setMenuVisibility(View.VISIBLE);
    }

    /**
     * A save deep link: the top toolbar's save runs (the open panel's edits are applied, then the
     * edit screen saves the photo). Nothing happens once the toolbar has left the edit screen.
     */
    public void handleDeeplinkSave() {
        // The top toolbar's save runs only while the fragment is still attached to the edit screen
        // and has a top toolbar.
        if (getEditViewActivity() != null && getTopToolBar() != null) {
            getTopToolBar().save();
        }
    }

    /** Collapses the menu's expanded groups (the end of the tutorial). */
    public void collapseMenu() {
        if (menuAdapter != null) {
            menuAdapter.collapseAll();
        }
    }

    private PopupWindow tutorialHint;

    /** The tutorial's hint over the menu (a popup); nothing here builds its content, so it only shows when a caller shows it. */
    PopupWindow getTutorialHint() {
        // Made lazily; requireContext throws if the fragment is not attached at the first call.
        if (tutorialHint == null) {
            tutorialHint = new PopupWindow(requireContext());
        }
        return tutorialHint;
    }

    /** Runs the task once the menu is built: at once when it is, else when initViews has built it. */
    public void runWhenReady(Runnable task) {
        if (menuView != null) {
            task.run();
        } else {
            readyTasks.add(task);
        }
    }

    /**
     * Filled only by runWhenReady while menuView is null, and emptied by initViews or
     * cancelPendingChange.
     */
    private final List<Runnable> readyTasks = new ArrayList<>();

    /**
     * Binds the menu in order: the adapter over menuItems, a horizontal layout manager whose
     * scrolling obeys menuScrollEnabled, the item animator, and the group view pool. Then it
     * expands the start-up items, lets reloadMenu swap in a view model's items, sets the
     * saving-page type to MAKEUP, and runs the queued ready tasks.
     */
    private void initViews() {
        iconController = new NewIconCtrl(Objects.requireNonNull(getActivity()).getWindow().getDecorView());
        menuView = (RecyclerView) Objects.requireNonNull(getView()).findViewById(R.id.makeupMenu);
        menuAdapter = new MenuAdapter(menuItems,
            this);
        // Expanding one group collapses any other open group, so at most one group's sub items are
        // shown.
        menuAdapter.setAutoCollapseOnExpand(true);
        // Integer.MAX_VALUE as the limit lets every item animate, however many items the data set
        // has.
        menuAdapter.setAnimateToLimit(Integer.MAX_VALUE);
        menuAdapter.setAnimationOnForwardScrolling(true).setAnimationOnReverseScrolling(true);
        menuView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                // Horizontal scrolling is blocked while a group item is being expanded
                return super.canScrollHorizontally() && menuScrollEnabled;
            }
        });

        // onItemClick later casts the RecyclerView's item animator to MenuItemAnimator to hook its
        // finish listener, so replacing this animator would break that cast.
        final MenuItemAnimator menuAnimator = new MenuItemAnimator(new LinearInterpolator());
        menuView.setItemAnimator(menuAnimator);
        menuView.setAdapter(menuAdapter);
        // A zero cap keeps no recycled group view holders, so each group row gets a freshly made
        // holder.
        menuView.getRecycledViewPool()
            .setMaxRecycledViews(MakeupGroupItem.viewType,
                  0);
        menuAdapter.expandItemsAtStartUp();
        reloadMenu();

        YMKSavingPageEvent.setPageType(YMKSavingPageEvent.PageType.MAKEUP);
        for (Runnable task : readyTasks) {
            task.run();
        }
        readyTasks.clear();
    }

    /**
     * Chooses the room the edit screen opens on. It stops when there is no activity or busy
     * sessions, or when needSwitchFeatureRoom holds (after closing the scan and launch
     * indicators). Otherwise a busy indicator capped at 30 s becomes panelBusy, and one of three
     * requests is served in this priority: a use template, an SKU try-it URL, color-picker
     * arguments. With none of them it opens the lipstick room.
     */
    public void enterPanel2(){

        Log.d("MakeupMenuBottomToolbar_#141656", "enterPanel()", new NotAnError());
        final EditViewActivity editViewActivity = (EditViewActivity) getActivity();
        if (editViewActivity == null) {
            Log.d("MakeupMenuBottomToolbar_#141656", "enterPanel()::editViewActivity == null");
            return;
        }

        final EditViewActivity.BusySessions session = getSession();
        if (session == null) {
            Log.d("MakeupMenuBottomToolbar_#141656", "enterPanel()::busySessions == null");
            return;
        }

        if (BaseBottomToolbar.needSwitchFeatureRoom(getActivity())) {
            session.scanBusy.close();
            session.launchBusy.close();
            Log.d("MakeupMenuBottomToolbar_#141656", "enterPanel()::needSwitchFeatureRoom");
            return;
        }

        // TimeUnit turns 30 seconds into 30000 ms; the indicator is stored in panelBusy so
        // switchToMode or the early returns below close it.
        final BusyIndicatorHandle busyIndicatorHandle =
            editViewActivity.showBusyIndicator(
                TimeUnit.SECONDS.toMillis(30),
                BusyIndicatorDialog.Text.NO_CHANGE.stringResId);
        session.panelBusy.set(busyIndicatorHandle);
        session.scanBusy.close();
        session.launchBusy.close();

        final ColorPickerUnit.ColorPickerArgs skuParams = ColorPickerUnit.parseArgs(getActivity());
        final DownloadUseUtils.UseTemplate useTemplate = DownloadUseUtils.getUseTemplate(getActivity());
        // An accessory template with an UNDEFINED beauty mode takes its mode from the pattern
        // found by typeGUID; requireNonNull throws when no pattern has that GUID.
        if (useTemplate != null &&
            useTemplate.makeupMode == MakeupMode.ACCESSORY &&
            useTemplate.beautyMode == BeautyMode.UNDEFINED) {
            useTemplate.beautyMode = Objects.requireNonNull(PanelDataCenter.findPattern(useTemplate.typeGUID)).getBeautyMode();
            Log.d("MakeupMenuBottomToolbar_#141656", "enterPanel()::useTemplate=" + useTemplate);
        }

        // The try-it URL is read from the intent only while StatusManager's beauty mode is
        // UNDEFINED, so it is ignored once a room is open.
        final SkuTemplateUtils.SkuTryItUrl skuTryItUrl = StatusManager.getInstance().getBeautyMode() != BeautyMode.UNDEFINED ?
            null : SkuTemplateUtils.getTryItUrlFromIntent(getActivity());

        final ImageStateInfo imageStateInfo =
            StatusManager.getInstance().getImageStateInfo(StatusManager.getInstance().getImageId());
        if (useTemplate == null && skuTryItUrl == null && skuParams == null){
            // A state whose faceIndex is not -2 enters the lipstick room now; a missing state, or
            // -2, waits for the scan-complete observer.
            if (imageStateInfo != null && imageStateInfo.faceIndex != -2){
                enterMode2(MakeupMode.MOUTH, BeautyMode.LIP_STICK);
            }else {
                editViewActivity.addScanFaceCompleteObserver(new EditViewActivity.ScanFaceCompleteObserver() {
                    @Override
                    public void onScanFaceComplete(ImageStateInfo imageStateInfo, boolean isRepeat) {
                        // The observer removes itself before anything else, so it acts on one scan
                        // result only, even if the scan reports again.
                        editViewActivity.removeScanFaceCompleteObserver(this);
                        // A null state after the scan closes panelBusy and opens no room.
                        if (imageStateInfo == null) {
                            session.panelBusy.close();
                            Log.d("MakeupMenuBottomToolbar_#141656", "enterPanel()::ScanFaceCompleteObserver::return 2");
                            return;
                        }
                        enterMode2(MakeupMode.MOUTH, BeautyMode.LIP_STICK);
                    }
                });
            }
        }else {
            if (imageStateInfo != null && imageStateInfo.faceIndex != -2) {
                final MakeupMode curMakeupMode = StatusManager.getInstance().getMakeupMode();
                final BeautyMode curBeautyMode = StatusManager.getInstance().getBeautyMode();
                if (useTemplate != null){
                    // A template naming the modes that are already current only closes panelBusy,
                    // so a fresh entry does not reopen the same room.
                    if (curMakeupMode == useTemplate.makeupMode && useTemplate.beautyMode == curBeautyMode){
                        Log.d("MakeupMenuBottomToolbar_#141656", "enterPanel()::else 1");
                        session.panelBusy.close();
                    }else {
                        enterMode2(useTemplate.makeupMode, useTemplate.beautyMode);
                    }
                }else if (skuTryItUrl != null){
                    Log.d("MakeupMenuBottomToolbar_#141656", "enterPanel()::else 2");
                    MakeupMode makeupMode = SkuTemplateUtils.beautyModeForName(skuTryItUrl.type).getMakeupMode();
                    BeautyMode beautyMode = SkuTemplateUtils.beautyModeForName(skuTryItUrl.type);
                    if (curMakeupMode == makeupMode && curBeautyMode == beautyMode){
                        Log.d("MakeupMenuBottomToolbar_#141656", "enterPanel()::else 3");
                        session.panelBusy.close();
                    }else {
                        // The sub type comes from the intent's "subType" extra when present; else
                        // from the SKU looked up by the URL's skuGuid; else NONE. This is the one
                        // request path here that passes a sub type to switchToMode.
                        ItemSubType subType = ItemSubType.NONE;
                        Intent intent = editViewActivity.getIntent();
                        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("subType"))) {
                            subType = ItemSubType.from(beautyMode, intent.getStringExtra("subType"));
                        } else if (!TextUtils.isEmpty(skuTryItUrl.skuGuid)) {
                            subType = ItemSubType.from(beautyMode, PanelKernel.getInstance().getSku(skuTryItUrl.skuGuid, SkuItems.getSkuType(skuTryItUrl.skuGuid)).getSubType());
                        }
                        switchToMode(makeupMode, beautyMode, subType);
                    }
                }else {
                    // Color-picker arguments enter their beauty mode with sub type NONE, unless
                    // both modes are already current, in which case only panelBusy closes.
                    Log.d("MakeupMenuBottomToolbar_#141656", "enterPanel()::else 3");
                    MakeupMode makeupMode = skuParams.getBeautyMode().getMakeupMode();
                    BeautyMode beautyMode = skuParams.getBeautyMode();
                    if (curMakeupMode == makeupMode && curBeautyMode == beautyMode){
                        Log.d("MakeupMenuBottomToolbar_#141656", "enterPanel()::else 3");
                        session.panelBusy.close();
                    }else {
                        enterMode2(makeupMode, beautyMode);
                    }
                }
            }else {
                // After the scan only the template branch compares against the current modes
                // again; the try-it and color-picker branches enter through enterMode2 with sub
                // type NONE.
                editViewActivity.addScanFaceCompleteObserver(new EditViewActivity.ScanFaceCompleteObserver() {
                    @Override
                    public void onScanFaceComplete(ImageStateInfo imageStateInfo, boolean isRepeat) {
                        editViewActivity.removeScanFaceCompleteObserver(this);
                        if (imageStateInfo == null) {
                            session.panelBusy.close();
                            Log.d("MakeupMenuBottomToolbar_#141656", "enterPanel()::ScanFaceCompleteObserver::return 1");
                            return;
                        }
                        // As before the scan: a template whose modes are already current (a room's result
                        // with none) only closes the busy indicator.
                        if (useTemplate != null && StatusManager.getInstance().getMakeupMode() == useTemplate.makeupMode
                                && StatusManager.getInstance().getBeautyMode() == useTemplate.beautyMode) {
                            session.panelBusy.close();
                        } else if (useTemplate != null) {
                            enterMode2(useTemplate.makeupMode, useTemplate.beautyMode);
                        } else if (skuTryItUrl != null) {
                            enterMode2(SkuTemplateUtils.beautyModeForName(skuTryItUrl.type).getMakeupMode(), SkuTemplateUtils.beautyModeForName(skuTryItUrl.type));
                        } else {
                            enterMode2(skuParams.getBeautyMode().getMakeupMode(), skuParams.getBeautyMode());
                        }
                    }
                });
            }
        }
    }


    /**
     * Returns when the mode and sub type are already current; otherwise it expands and scrolls the
     * menu to the entry and enters. For example, (EYE_SHADOW, NONE) while on LIP_STICK expands the
     * eye group and runs the eye shadow listener's prepareAndEnter with its checks. A mode without
     * a listener runs its PanelType action with menuView as the view.
     */
    private void enterPanelByMode(BeautyMode beautyMode, ItemSubType subType) {
        Log.d("MakeupMenuBottomToolbar_#141656", "enterPanel(BeautyMode)", new NotAnError());
        BeautyMode lastBeautyMode = StatusManager.getInstance().getBeautyMode();
        ItemSubType lastSubType = StatusManager.getInstance().getItemSubType();
        if (lastBeautyMode == beautyMode && lastSubType == subType) {
            Log.d("MakeupMenuBottomToolbar_#141656", "enterPanel(BeautyMode)::return");
            return;
        }
        Log.d("MakeupMenuBottomToolbar_#141656", "enterPanel(BeautyMode)::beautyMode=" + beautyMode);
        selectMenuItem(beautyMode, subType);
        // A mode with no listener of its own (body tuner, animation, taller...) enters through its menu entry's action.
        final ItemClickListener listener = findListener(beautyMode, subType);
        final View.OnClickListener action = enterPanelActions.get(getPanelType(beautyMode, subType));
        if (listener != null) {
            listener.prepareAndEnter();
        } else if (action != null) {
            action.onClick(menuView);
        }
    }

    /**
     * Selecting any makeup mode except UNDEFINED or LOOKS refreshes the new-icon controller.
     */
    @Override
    protected void onMakeupModeSelected(MakeupMode mode) {
        final boolean needClearIcon = mode != MakeupMode.UNDEFINED && mode != MakeupMode.LOOKS;
        if (needClearIcon) {
            clearIcons();
        }
    }

    /**
     * The entry point used without a sub type; it is switchToMode with ItemSubType.NONE.
     */
    public void enterMode2(MakeupMode makeupMode, BeautyMode beautyMode) {
        switchToMode(makeupMode, beautyMode, ItemSubType.NONE);
    }


    /**
     * For a defined, non-null beauty mode it sets the makeup mode (passing false) and enters the
     * room, then closes panelBusy at once while that entry may still be running. For LOOKS with no
     * beauty mode it applies the toolbar config, sends the facial-hair event and enters Looks
     * unless already there. Any other pair, such as (FACE, UNDEFINED), throws AssertionError.
     */
    public void switchToMode(MakeupMode makeupMode, BeautyMode beautyMode, ItemSubType subType) {

        Log.d("MakeupMenuBottomToolbar_#141656", "enterPanel(MakeupMode, BeautyMode)", new NotAnError());
        final MakeupMode lastMakeupMode = StatusManager.getInstance().getMakeupMode();
        if (beautyMode != BeautyMode.UNDEFINED && beautyMode != null) {
            StatusManager.getInstance().setMakeupMode(makeupMode, false);
            enterPanelByMode(beautyMode, subType);
            final EditViewActivity.BusySessions session = getSession();
            if (session != null) session.panelBusy.close();
            Log.d("MakeupMenuBottomToolbar_#141656", "enterPanel(MakeupMode, BeautyMode)::beautyMode=" + beautyMode);
        } else if (makeupMode == MakeupMode.LOOKS) {
            if (lastMakeupMode != MakeupMode.LOOKS){
                StatusManager.applyToolbarConfig(
                    new ToolbarConfig.Builder()
                        .setTopToolbar(-1)
                        .setBottomToolbar(-1)
                        .setSlider(-1)
                        .setCompareButton(4)
                        .setUndoRedo(-1)
                        .build());
                final FacialHairEvent facialHairEvent = new FacialHairEvent(YMKFeatures.EventFeature.Looks);
                facialHairEvent.send();
                enterLooksMode();
            }
            Log.d("MakeupMenuBottomToolbar_#141656", "enterPanel(MakeupMode, BeautyMode)::LOOKS");
        } else {
            throw new AssertionError("Should not be here!");
        }
    }

    /**
     * The future an entry waits on before leaving the current room. A reshape panel returns its
     * leave future and any other attached panel its prepareSession future; with no toolbar
     * (including a destroyed fragment) or no panel, the result is an already cancelled future.
     */
    private ListenableFuture<BeautifierTaskInfo> getPanelFuture() {
        TopToolBar topToolbar;
        try {
            topToolbar = getTopToolBar();
        } catch (Throwable t) {
            Log.d("MakeupMenuBottomToolbar", "Fragment destroyed.", t);
            topToolbar = null;
        }
        if (topToolbar != null) {
            EditingSessionPanel panel = topToolbar.getAttachedPanel();
            // The facelift room stands beside the feature panel, in the animation room's place: entering another room leaves it.
            if (panel instanceof ValsavelReshapePanel) {
                return ((ValsavelReshapePanel) panel).leave();
            }
            if (panel != null) {
                return panel.prepareSession();
            }
        }
        return Futures.immediateCancelledFuture();
    }

    /**
     * Returns true when there is no toolbar, no attached panel, or a panel that is not an
     * InteractivePanel; otherwise it returns the panel's own isInteractive answer.
     */
    private boolean isPanelInteractive() {
        TopToolBar topToolbar;
        try {
            topToolbar = getTopToolBar();
        } catch (Throwable t) {
            Log.d("MakeupMenuBottomToolbar", "Fragment destroyed.", t);
            topToolbar = null;
        }
        if (topToolbar != null) {
            EditingSessionPanel panel = topToolbar.getAttachedPanel();
            if (panel instanceof InteractivePanel) {
                return ((InteractivePanel) panel).isInteractive();
            }
        }
        return true;
    }


    /**
     * A selectable item is selected only while the tutorial hint is not showing. A group reads
     * isExpanded when the click reaches here, shows a busy indicator and hooks the animator on the
     * next frame. An expanded group is also scrolled to the front and its Operation's saving-page
     * event is sent. Every branch returns false.
     */
    @Override
    public boolean onItemClick(final View view, final int position) {
        eu.davidea.flexibleadapter.items.AbstractFlexibleItem item = (eu.davidea.flexibleadapter.items.AbstractFlexibleItem) menuAdapter.getItem(position);
        if (item instanceof MenuSelectableItem && !getTutorialHint().isShowing()) {
            ((MenuSelectableItem) item).select();
            getTutorialHint().dismiss();
            return false;
        } else if (item instanceof MakeupGroupItem) {
            final MakeupGroupItem groupItem = (MakeupGroupItem) item;

            final boolean animationEnabled = groupItem.isExpanded();

            final BusyIndicatorHandle busyIndicatorHandle =
                getEditViewActivity() != null ? getEditViewActivity().showBusyIndicator() : BusyIndicatorHandle.NONE;

            menuView.post(() -> scheduleMenuAnimation(animationEnabled, groupItem, busyIndicatorHandle));

            if (animationEnabled) {
                scrollMenuTo(position);
                YMKSavingPageEvent event = new YMKSavingPageEvent(groupItem.getOperation());
                event.send();
            }
        }

        return false;
    }

    /**
     * Installs the animator's finish listener; onMenuAnimationsFinished clears it only on the
     * expanded path, so on the collapsed path it stays set until the next group click replaces it.
     */
    private void scheduleMenuAnimation(final boolean animationEnabled,
                                       final MakeupGroupItem groupItem,
                                       final BusyIndicatorHandle busyIndicatorHandle) {
        final MenuItemAnimator menuAnimator =
            (MenuItemAnimator) menuAdapter.getRecyclerView().getItemAnimator();
        menuAnimator.setOnAnimationsFinishedListener(() -> onMenuAnimationsFinished(
                                animationEnabled,
                                groupItem,
                                menuAnimator,
                                busyIndicatorHandle));
    }

    /**
     * When the group was expanded, its first sub item is selected, which enters that feature's
     * room, and scrolling and the scroll animations are turned back on after performClick. When it
     * was collapsed, only the eye group posts a full refresh. The busy indicator closes on both
     * paths.
     */
    private void onMenuAnimationsFinished(boolean animationEnabled, MakeupGroupItem groupItem, MenuItemAnimator menuAnimator, BusyIndicatorHandle busyIndicatorHandle) {
        Log.d("MakeupMenuBottomToolbar", "onItemClick#menuAnimator.onAnimationsFinished");
        if (animationEnabled) {
            // Simulate SubItem click
            SubItem subItem = groupItem.getSubItem(0);
            subItem.select();
            menuAnimator.setOnAnimationsFinishedListener(null);
            menuScrollEnabled = true;
            menuAdapter.setAnimationOnForwardScrolling(true).setAnimationOnReverseScrolling(true);
        } else {
            if (groupItem.getMakeupMode() == MakeupMode.EYE) {
                menuView.post(this::refreshMenu);
            }
        }
        busyIndicatorHandle.close();
    }

    public void refreshMenu() {
        // Rebinds every row; menuAdapter is null before initViews, so this needs the menu to be
        // built.
        menuAdapter.notifyDataSetChanged();
    }

    /** The edit screen's name for refreshMenu (EditViewActivity.refreshMakeupMenu). */
    public void refresh() {
        refreshMenu();
    }

    /** Drops the tasks still waiting for the menu to be built (EditViewActivity.resetPendingPanelChange). */
    public void cancelPendingChange() {
        readyTasks.clear();
    }

    /** Puts the menu back after a feature room closes: scrolling on again, groups collapsed. */
    public void resetState() {
        menuScrollEnabled = true;
        collapseMenu();
    }

    /** Opens the aging room (a deep link's AGING mode), the way a menu click enters a mode. */
    public void openAgingPanel() {
        enterMode2(BeautyMode.AGING.getMakeupMode(), BeautyMode.AGING);
    }

    // The first-run guide's tabs (EditViewActivity's EyePointListener): this menu has no Looks,
    // Makeup, Beautify or Store tab, so there is no view to point at (TutorialPanel then centres
    // its text) and no tab to mark.
    @Nullable
    public View getLooksTabView() {
        return null;
    }

    @Nullable
    public View getMakeupTabView() {
        return null;
    }

    @Nullable
    public View getBeautifyTabView() {
        return null;
    }

    @Nullable
    public View getStoreTabView() {
        return null;
    }

    /**
     * The guide show and hide calls below have no views to act on, since the tab getters above
     * return null.
     */
    public void showLooksGuide() {
    }

    public void hideLooksGuide() {
    }

    public void showMakeupGuide() {
    }

    public void hideMakeupGuide() {
    }

    public void showBeautifyGuide() {
    }

    public void hideBeautifyGuide() {
    }

    public void showStoreGuide() {
    }

    /**
     * Stores the position as given but scrolls to at least 0, offset by the t36dp dimension from
     * the start. For example, -1 scrolls to the first row while scrollPosition keeps -1.
     */
    private void scrollMenuTo(int position) {
        scrollPosition  = position;
        ((LinearLayoutManager) menuView.getLayoutManager()).scrollToPositionWithOffset(Math.max(position, 0), ColorResolver.getDimensionPixelSize(R.dimen.t36dp));
    }

    /**
     * With a real sub type it matches sub items by sub type only; otherwise it takes the first sub
     * item whose beauty mode matches. It stops at the first match, and with no match nothing
     * scrolls.
     */
    private void scrollToSubItem(MakeupGroupItem groupItem, BeautyMode beautyMode, ItemSubType subType) {
        for (SubItem subItem : groupItem.getSubItems()) {
            if (subType != null && subType != ItemSubType.NONE) {
                if (subItem.getItemSubType() == subType) {
                    // Scroll to sub item if one of its subType is equal
                    RecyclerScrollUtils.scrollIntoView(menuView,
                          menuAdapter.getGlobalPositionOf(subItem));
                    break;
                }
            } else if (subItem.getBeautyMode() == beautyMode) {
                // Scroll to sub item if its beauty mode is equal
                RecyclerScrollUtils.scrollIntoView(menuView,
                      menuAdapter.getGlobalPositionOf(subItem));
                break;
            }
        }
    }

    /**
     * Searches menuItems, not the adapter's current data, for the first group whose makeup mode
     * equals the beauty mode's. It expands that group (auto-collapse closes any other), scrolls it
     * to the front and brings the sub item into view. With no such group nothing changes.
     */
    private void selectMenuItem(BeautyMode beautyMode, ItemSubType subType) {
        for (eu.davidea.flexibleadapter.items.AbstractFlexibleItem<? extends eu.davidea.viewholders.FlexibleViewHolder> flexItem : menuItems) {
            if (flexItem instanceof MakeupGroupItem) {
                final MakeupGroupItem groupItem = (MakeupGroupItem) flexItem;
                if (beautyMode.getMakeupMode() == groupItem.getMakeupMode()) {
                    menuAdapter.expand(groupItem);
                    scrollMenuTo(menuAdapter.getGlobalPositionOf((eu.davidea.flexibleadapter.items.IFlexible) groupItem));
                    scrollToSubItem(groupItem, beautyMode, subType);
                    break;
                }
            }
        }
    }

    
    
    
    
    /**
     * Created in onActivityCreated; ItemClickListener.onClick calls its ADD_Chalao_Counter3 on
     * every listener tap.
     */
    Meri_Add_Wali_Class meraAD;
    
    

    // The regrouped menu (MakeupMenuBottomToolbarRegrouping) runs on these: each entry's action by panel type, the
    // view model that says which group of entries the menu lists, and the openers of the rooms the editor shows itself.

    /** Each menu entry's action by panel type; the regrouped menu's entries run the one of their type at tap time. */
    protected final Map<PanelType, View.OnClickListener> enterPanelActions = new EnumMap<>(PanelType.class);
    /** The regrouped menu's view model (initViewModel); the plain menu has none. */
    protected Object viewModel;
    /**
     * Weak references, so holding dialogs in this list does not keep them from being collected
     * once they close.
     */
    protected final List<WeakReference<Dialog>> openDialogs = new ArrayList<>();
    /** Locked while a room is being entered. */
    public final Throttler throttler = new Throttler();
    /**
     * Gives the regrouped menu the adapter's items and a TabController over this menu.
     */
    public final PanelController panelController = new PanelController();
    /** The room openers waiting for the open panel's apply (the tasks take their mark out when they run). */
    public final List<Object> pendingTasks = new ArrayList<>();
    /**
     * A single marker object. While it sits in pendingTasks, a body-tuner or animation opener is
     * waiting, and afterPanelApplied refuses to start another.
     */
    private final Object pendingPanelTask = new Object();
    public boolean firstEnter = true;
    /**
     * Written by setCurrentPanel; nothing else in this class reads it.
     */
    private PanelType currentPanel = PanelType.NONE;
    /**
     * Looks' own instance for the action table, apart from the one the Looks menu item holds.
     */
    private final View.OnClickListener looksAction = new LooksClickListener();

    /**
     * Hands out the pending-task marker, so the task classes can take it out of pendingTasks when
     * they run.
     */
    public static Object H2(MakeupMenuBottomToolbar toolbar) {
        return toolbar.pendingPanelTask;
    }

    /**
     * A plain boolean flag with no waiting or timing; callers lock it and unlock it themselves.
     */
    public static final class Throttler {
        private boolean locked;

        public void lock() {
            locked = true;
        }

        public void unlock() {
            locked = false;
        }

        public boolean isLocked() {
            return locked;
        }
    }

    /** The regrouped menu's list: its entries, and the group (tab) it shows. */
    public final class PanelController {
        public final TabController tabController = new TabController();

        /**
         * Gives an empty list before initViews has made the adapter, instead of failing.
         */
        public List<IFlexible> getCurrentItems() {
            return menuAdapter != null ? menuAdapter.getCurrentItems() : Collections.<IFlexible>emptyList();
        }

        /**
         * Uses the adapter's global position; menuAdapter must already exist.
         */
        public int indexOf(IFlexible item) {
            return menuAdapter.getGlobalPositionOf(item);
        }
    }

    public final class TabController {
        /** The list shows the view model's group, scrolled to its position-th entry. */
        public void selectTabIndex(int position) {
            reloadMenu();
            // Clamps to the last entry: for example, position 10 with 4 entries scrolls to index
            // 3. An empty list scrolls nowhere.
            if (menuAdapter != null && menuAdapter.getItemCount() > 0) {
                scrollMenuTo(Math.min(position, menuAdapter.getItemCount() - 1));
            }
        }

        /**
         * Does nothing before initViews; a listener added then is not kept for later.
         */
        public void addTabListener(RecyclerView.OnScrollListener listener) {
            if (menuView != null) {
                menuView.addOnScrollListener(listener);
            }
        }
    }

    public EditViewActivity getEditActivity() {
        return getEditViewActivity();
    }

    /**
     * Empty here, so viewModel stays null and the constructor's items stay; a subclass sets
     * viewModel in its override.
     */
    protected void initViewModel() {
    }

    /** The regrouped menu lists the entries of its view model's group; each runs its type's action. */
    private void reloadMenu() {
        // Only a regrouping view model replaces the data, with a copy of its items. Each item's
        // click looks up enterPanelActions when tapped, so later setVisibleItems or
        // registerPanelActions changes apply without a reload, and a type with no action does
        // nothing.
        if (menuAdapter != null && viewModel instanceof MakeupMenuBottomToolbarRegroupingViewModel) {
            menuAdapter.updateDataSet(new ArrayList<>(((MakeupMenuBottomToolbarRegroupingViewModel) viewModel)
                    .createItems(menuItemListener, type -> view -> {
                        View.OnClickListener action = enterPanelActions.get(type);
                        if (action != null) {
                            action.onClick(view);
                        }
                    })));
        }
    }

    /**
     * The modes' rooms enter through their listeners, Looks through its own; the body tuner and the animation room
     * open once the open panel is applied, the taller and beard rooms on a copy of the photo with its effects.
     */
    protected void registerPanelActions() {
        for (PanelType type : PanelType.values()) {
            // Types with an UNDEFINED beauty mode (groups, AI pages and so on) skip the lookup.
            // For example, WRINKLE derives WRINKLE_REMOVAL and gets its StrengthClickListener.
            ItemClickListener listener = type.beautyMode == BeautyMode.UNDEFINED ? null : findListener(type.beautyMode, type.itemSubType);
            if (listener != null) {
                enterPanelActions.put(type, listener);
            }
        }
        enterPanelActions.put(PanelType.LOOK, looksAction);
        // The body tuner and the animation room wait for the attached panel's future through
        // afterPanelApplied, which lets only one such opener wait at a time.
        enterPanelActions.put(PanelType.BODY_TUNER, view -> afterPanelApplied(activity -> new BodyTunerTask(this, ConditionalGuards.activityCondition(activity), activity)));
        enterPanelActions.put(PanelType.ANIMATION, view -> afterPanelApplied(activity -> new ModePanelTask(this, ConditionalGuards.activityCondition(activity), activity)));
        // The taller and beard rooms first render the photo with its current effects; each
        // callback gets the busy session withEffectsImage opened.
        enterPanelActions.put(PanelType.TALLER, view -> withEffectsImage(session -> new PreviewImageCallback(this, session)));
        enterPanelActions.put(PanelType.BEARD, view -> withEffectsImage(session -> new PreviewCopyCallback(this, session)));
        // The open room is applied and left before the removal room opens, as before any other room.
        enterPanelActions.put(PanelType.REMOVAL, view -> FutureUtils.addCallback(getPanelFuture(), new TaskCallback<BeautifierTaskInfo>() {
            @Override
            public void onComplete() {
                EditViewActivity activity = getEditViewActivity();
                if (activity != null) {
                    activity.closeFeatureRoom(activity::showRemovalPanel);
                }
            }
        }));
        enterPanelActions.put(PanelType.SLIM, view -> getEditViewActivity().showSlimFragment());
        // Each AI page goes through aiPage, which stores the rendered photo under -5 before the
        // launcher runs; the -5L that several launchers take is that same key.
        enterPanelActions.put(PanelType.AI_ENHANCE, aiPage(activity -> IntentLauncher.startAiEnhanceDefault(activity, AIHelper.EntrySource.photo_edit)));
        enterPanelActions.put(PanelType.AI_LIGHTING, aiPage(activity -> IntentLauncher.startAiLightingDefault(activity, AIHelper.EntrySource.photo_edit)));
        enterPanelActions.put(PanelType.AI_EXPRESSION, aiPage(activity -> IntentLauncher.startAiExpressionDefault(activity, AIHelper.EntrySource.photo_edit)));
        enterPanelActions.put(PanelType.AI_CLOTHING, aiPage(activity -> IntentLauncher.startAiClothingDefault(activity, AIHelper.EntrySource.photo_edit, activity.getIntent().getStringExtra("deeplink"))));
        enterPanelActions.put(PanelType.AI_WARDROBE, aiPage(activity -> IntentLauncher.startWardrobeActivityDefaultId(activity, AIHelper.EntrySource.photo_edit, activity.getIntent().getStringExtra("deeplink"))));
        enterPanelActions.put(PanelType.EXPANSION, aiPage(activity -> IntentLauncher.startAiExpansion(activity, AIHelper.EntrySource.photo_edit, -5L)));
        enterPanelActions.put(PanelType.AI_REPLACE, aiPage(activity -> IntentLauncher.startAiReplace(activity, AIHelper.EntrySource.photo_edit, -5L)));
        enterPanelActions.put(PanelType.AI_SCENE, aiPage(activity -> IntentLauncher.startAiScene(activity, AIHelper.EntrySource.photo_edit, -5L, null)));
        enterPanelActions.put(PanelType.FACE_SWAP, aiPage(activity -> IntentLauncher.startFaceSwap(activity, AIHelper.EntrySource.photo_edit, -5L, null)));
        enterPanelActions.put(PanelType.AI_RETAKE, aiPage(activity -> IntentLauncher.startAiRetake(activity, AIHelper.EntrySource.photo_edit, -5L, null)));
        // The current face index is cast to long for the transfer launcher.
        enterPanelActions.put(PanelType.AI_TRANSFER, aiPage(activity -> IntentLauncher.startAiTransferDefault(activity, AIHelper.EntrySource.photo_edit, -5L, (long) StatusManager.getInstance().getFaceIndex())));
        enterPanelActions.put(PanelType.AI_GROUP_PHOTO, aiPage(activity -> IntentLauncher.startAiGroupPhotoFromSource(activity, AIHelper.EntrySource.photo_edit, -5L, null, YMKPageViewFeatureRoomEvent.LobbyTab.beautify)));
    }

    /**
     * An AI entry's page opens on the photo with its effects, rendered and kept under -5, where the pages' launchers
     * read it (as AIEntryCallback and the other preview callbacks of the AI entries keep it before they enter).
     */
    private View.OnClickListener aiPage(java.util.function.Consumer<EditViewActivity> page) {
        return view -> withEffectsImage(session -> new ActionFutureCallback<BeautifierTaskInfo>() {
            @Override
            public void onComplete() {
                session.close();
            }

            @Override
            public void onSuccess(BeautifierTaskInfo result) {
                ViewEngine.getInstance().putCachedBuffer(-5L, result.getImageBuffer());
                if (getEditViewActivity() != null) {
                    page.accept(getEditViewActivity());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.errorWithThrowable("MakeupMenuBottomToolbar", "[preparePreviewImageThenEnterPanel] prepare full effect image buffer failed", t);
            }
        });
    }

    /**
     * Returns when there is no activity or another opener is already waiting (the marker is in
     * pendingTasks). Otherwise it adds the marker and attaches the task's callback to the attached
     * panel's future.
     */
    private void afterPanelApplied(java.util.function.Function<EditViewActivity, TaskCallback<BeautifierTaskInfo>> task) {
        final EditViewActivity activity = getEditViewActivity();
        if (activity == null || pendingTasks.contains(pendingPanelTask)) {
            return;
        }
        pendingTasks.add(pendingPanelTask);
        FutureUtils.addCallback(getPanelFuture(), task.apply(activity));
    }

    /**
     * Submits the beautifier with the edit center's current settings and shows a busy indicator
     * (0L, 0) at once. The callback built from that session owns closing it.
     */
    private void withEffectsImage(java.util.function.Function<BusySession, ActionFutureCallback<BeautifierTaskInfo>> callback) {
        final EditViewActivity activity = getEditViewActivity();
        if (activity == null) {
            return;
        }
        FutureUtils.addCallback(BeautifierManager.getInstance().submitBeautifierWithoutWrapper(BeautifierEditCenter.getInstance().getCurrentSettings()),
                callback.apply(activity.showBusyIndicator(0L, 0)));
    }

    public void setCurrentPanel(PanelType panelType) {
        currentPanel = panelType;
    }

    public ListenableFuture<BeautifierTaskInfo> getFuture() {
        // Public access to getPanelFuture for callers outside this class.
        return getPanelFuture();
    }

    /**
     * The interactive-panel and feature-room-ready tests of prepareAndEnter, without the access
     * and same-mode tests.
     */
    public boolean canEnterMode() {
        return isPanelInteractive() && StatusManager.getInstance().isFeatureRoomReady();
    }

    /**
     * Does nothing before initViews.
     */
    public void setToolbarEnabled(boolean enabled) {
        if (menuView != null) {
            menuView.setEnabled(enabled);
        }
    }

    /** Only the given entries act (a lock or the guide's restriction); registerPanelActions gives all back. */
    public void setVisibleItems(Map<PanelType, View.OnClickListener> actions) {
        enterPanelActions.clear();
        enterPanelActions.putAll(actions);
    }

    /** Scrolls to the entry at the index and marks it chosen. */
    public void selectItemIndex(int index) {
        if (menuAdapter == null || index < 0) {
            return;
        }
        for (int i = 0; i < menuAdapter.getItemCount(); i++) {
            if (menuAdapter.getItem(i) instanceof MakeupMenuItem) {
                ((MakeupMenuItem) menuAdapter.getItem(i)).setSelected(i == index);
            }
        }
        menuAdapter.notifyDataSetChanged();
        scrollMenuTo(index);
    }

    /** Runs the step now when the menu is built; else afterSubscribed, which waits for it. */
    public void subscribeAndRun(Runnable step, Runnable afterSubscribed) {
        if (menuView != null) {
            step.run();
        } else {
            afterSubscribed.run();
        }
    }

    public void runAfterHide(Runnable task) {
        // The same as runWhenReady: it runs at once once the menu exists, else after initViews.
        runWhenReady(task);
    }

    /** The regrouped menu's back: the group's list closes and the first tab's list shows again. */
    public void closeAllPanels() {
        // Only the regrouped subclass switches back to the BEAUTIFY item type; on the plain menu
        // this does nothing.
        if (this instanceof MakeupMenuBottomToolbarRegrouping) {
            ((MakeupMenuBottomToolbarRegrouping) this).switchToItemType(MakeupMenuBottomToolbarRegroupingViewModel.ItemType.BEAUTIFY, null);
        }
    }

    public void popBackStack() {
        closeAllPanels();
    }

    /**
     * lockToolbar and disableToolbarForPanel only disable the RecyclerView; enableToolbar also
     * rebuilds the action table.
     */
    public void lockToolbar() {
        setToolbarEnabled(false);
    }

    public void enableToolbar() {
        setToolbarEnabled(true);
        // Puts back the actions that setVisibleItems may have removed.
        registerPanelActions();
    }

    public void disableToolbarForPanel() {
        setToolbarEnabled(false);
    }

    /**
     * These restriction and back-button hooks are empty here.
     */
    public void restrictToReshape() {
    }

    public void restrictToRetouch() {
    }

    public void enableBackOnly() {
    }

    public void disableBack() {
    }

    /**
     * Writes the modes to StatusManager (the makeup mode with true) without entering a room or
     * touching the menu.
     */
    public void setMode(MakeupMode makeupMode, BeautyMode beautyMode) {
        StatusManager.getInstance().setMakeupMode(makeupMode, true);
        StatusManager.getInstance().setBeautyMode(beautyMode);
    }

    public void resetMode() {
        // Both modes become UNDEFINED, which makes the try-it URL readable again in enterPanel2.
        setMode(MakeupMode.UNDEFINED, BeautyMode.UNDEFINED);
    }

    public void expandForLook(@Nullable Runnable task) {
        // Runs the task at once; nothing in the menu expands first.
        if (task != null) {
            task.run();
        }
    }

    /** The menu enters the mode's room. */
    public void showItemForMode(MakeupMode makeupMode, BeautyMode beautyMode, ItemSubType itemSubType) {
        // A null sub type becomes NONE before switchToMode runs.
        switchToMode(makeupMode, beautyMode, itemSubType == null ? ItemSubType.NONE : itemSubType);
    }

    public void expandPanel(BeautyMode beautyMode, ItemSubType itemSubType, @Nullable Runnable afterExpand) {
        // The mode and sub type are ignored; only the callback runs.
        if (afterExpand != null) {
            afterExpand.run();
        }
    }

    public void logPromotionClick(YMKAllFeaturesClicksEvent.PromotionFeature promotionFeature) {
        new YMKAllFeaturesClicksEvent.ClicksBuilder(promotionFeature).send();
    }

    public void logEventFeatureClick(YMKFeatures.EventFeature eventFeature) {
        new YMKAllFeaturesClicksEvent.ClicksBuilder(eventFeature).send();
    }

    /** The menu entry of a feature; face contour has one per sub type, unknown modes give NONE. */
    public static PanelType getPanelType(BeautyMode beautyMode, ItemSubType itemSubType) {
        if (beautyMode == null) {
            return PanelType.NONE;
        }
        // Any sub type other than HIGHLIGHT, NONE included, maps to the contour entry, which
        // matches findListener's fallback.
        if (beautyMode == BeautyMode.FACE_CONTOUR) {
            return itemSubType == ItemSubType.HIGHLIGHT ? PanelType.FACE_CONTOUR_HIGHLIGHT : PanelType.FACE_CONTOUR_CONTOUR;
        }
        if (beautyMode == BeautyMode.WRINKLE_REMOVAL) {
            return PanelType.WRINKLE;
        }
        if (beautyMode == BeautyMode.LIP_SIZE) {
            return PanelType.LIP_RESHAPE;
        }
        if (beautyMode == BeautyMode.FACE_RESHAPE) { // the menu's face reshaper entry and the home tile's link name it so
            return PanelType.FACE_RESHAPER;
        }
        for (PanelType type : PanelType.values()) {
            if (type.name().equals(beautyMode.name())) {
                return type;
            }
        }
        return PanelType.NONE;
    }

    /** The menu entry of the feature the edit screen is on. */
    public PanelType getPanelType() {
        // Reads both values from StatusManager, so it follows the room that was entered last.
        return getPanelType(StatusManager.getInstance().getBeautyMode(), StatusManager.getInstance().getItemSubType());
    }

    /** The menu entries (features and groups) a panel of the edit screen is opened for. */
    public enum PanelType {
        NONE,
        LOOK,
        MAKEUP,
        RETOUCH,
        RESHAPE,
        ACCESSORY,
        EFFECTS,
        PREMIUM,
        DIVIDER,
        LIP_STICK,
        LIP_ART,
        LIP_PLUMPER,
        LIP_RESHAPE,
        TEETH_WHITENER,
        SMILE,
        BLUSH,
        SKIN_TONER,
        SKIN_SMOOTHER,
        CONCEALER,
        FACE_CONTOUR_CONTOUR,
        FACE_CONTOUR_HIGHLIGHT,
        CONTOUR_NOSE,
        FACE_ART,
        FACE_RESHAPER,
        EYE_SHADOW,
        EYE_LINES,
        EYE_LASHES,
        EYE_BROW,
        EYE_BROW_SHAPE,
        EYE_CONTACT,
        EYE_ENLARGER,
        EYE_SPARKLE,
        DOUBLE_EYELID,
        RED_EYE_REMOVAL,
        EYE_BAG_REMOVAL,
        DARK_CIRCLE_REMOVAL,
        BLEMISH_REMOVAL,
        SHINE_REMOVAL,
        PORE_REMOVAL,
        REDNESS_REMOVAL,
        UNEVEN_SKINTONE,
        WRINKLE,
        DOUBLE_CHIN_REMOVAL,
        REMOVAL,
        HAIR_DYE,
        WIG,
        BEARD,
        EYE_WEAR,
        HAT,
        HAIR_BAND,
        NECKLACE,
        EARRINGS,
        BACKGROUND,
        ANIMATION,
        BODY_TUNER,
        SLIM,
        TALLER,
        VALSAVEL,
        AGING,
        PHOTO_REPAIR,
        FACE_SWAP,
        EXPANSION,
        IMAGE_TO_IMAGE,
        IMAGE_TO_VIDEO_BEAUTIFY,
        IMAGE_TO_VIDEO_EDIT,
        AI_AGENT,
        AI_STUDIO,
        AI_ENHANCE,
        AI_CLOTHING,
        AI_WARDROBE,
        AI_EXPRESSION,
        AI_GROUP_PHOTO,
        AI_LIGHTING,
        AI_REPLACE,
        AI_RETAKE,
        AI_SCENE,
        AI_TRANSFER,
        YCA,
        YCE,
        YCP_FRAME,
        YCP_STICKER,
        YCV;

        /** The feature of this entry: the same-named BeautyMode, as getPanelType maps them back; UNDEFINED for groups. */
        public final BeautyMode beautyMode;
        /**
         * HIGHLIGHT or CONTOUR for the two face contour entries, NONE for every other entry.
         */
        public final ItemSubType itemSubType;

        /**
         * Derives both fields from the constant's name; for example LIP_RESHAPE gets LIP_SIZE and
         * NONE, while a name with no same-named BeautyMode gets UNDEFINED.
         */
        PanelType() {
            beautyMode = beautyModeOf(name());
            itemSubType = "FACE_CONTOUR_HIGHLIGHT".equals(name()) ? ItemSubType.HIGHLIGHT
                    : "FACE_CONTOUR_CONTOUR".equals(name()) ? ItemSubType.CONTOUR : ItemSubType.NONE;
        }

        /**
         * Covers the names that differ from their BeautyMode (FACE_CONTOUR_*, WRINKLE,
         * LIP_RESHAPE), then tries an exact name match, and gives UNDEFINED when nothing matches.
         */
        private static BeautyMode beautyModeOf(String name) {
            if (name.startsWith("FACE_CONTOUR_")) {
                return BeautyMode.FACE_CONTOUR;
            }
            if ("WRINKLE".equals(name)) {
                return BeautyMode.WRINKLE_REMOVAL;
            }
            if ("LIP_RESHAPE".equals(name)) {
                return BeautyMode.LIP_SIZE;
            }
            for (BeautyMode mode : BeautyMode.values()) {
                if (mode.name().equals(name)) {
                    return mode;
                }
            }
            return BeautyMode.UNDEFINED;
        }
    }
}
