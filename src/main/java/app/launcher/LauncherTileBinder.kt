/*
 * Builds the launcher's horizontal tile strip and the click behaviour behind each tile. Each click
 * listener is created once, when the binder is constructed, through the fragment's
 * wrapClickListener. When clicked, a listener stops early unless the fragment (or the activity) is
 * alive, marks the apply source as the launcher, usually sends a launcher CLICK event for its tile
 * type, and then opens its feature by deep link, IntentLauncher, a fragment listener or a direct
 * activity start. buildAdapter collects a main list and a banner list (the optional banner plus
 * the feature tiles), drops the tiles hidden in phase 1, evens the two lengths with
 * balanceColumns, and pairs them into TileColumn items for a new TileAdapter. setup must run first
 * to install the horizontal layout manager; refresh rebuilds every tile, while refreshList only
 * rebinds the current adapter.
 */
package app.launcher

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import core.AppContextHolder
import app.multilayer.IntentLauncher
import com.torletro.youcammakeup.activity.LauncherAIPanelActivity
import com.torletro.youcammakeup.activity.LauncherActivity
import com.torletro.youcammakeup.activity.LauncherFragment2
import com.torletro.youcammakeup.activity.aiActivities.PhotoRepairIntroActivity
import com.torletro.youcammakeup.clflurry.YMKAllFeaturesClicksEvent
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent
import com.torletro.youcammakeup.clflurry.YMKLauncherEvent
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent.LobbyTab
import com.torletro.youcammakeup.launchertile.TileType
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.LauncherUtility
import com.torletro.youcammakeup.utility.LowMemoryRestriction
import com.torletro.youcammakeup.utility.MagicAvatarHelper.AiAvatarEntrySource
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.ResourceUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ResourceSuffix
import com.pf.ymk.model.YMKFeatures
import com.torletro.beautycircle.Intents


/** Tile 클릭 바인딩 및 RecyclerView 빌드 담당 클래스 */
class LauncherTileBinder(
    private val activity: LauncherActivity,
    private val fragment: LauncherFragment2,
    private val recyclerView: RecyclerView
) {
    /**
     * Optional tile supplied from outside this class. It is read only when the lists are built: if
     * non-null it becomes the first entry of the banner list, so a change takes effect only after
     * refresh or buildAdapter runs again.
     */
    var banner: LauncherTile? = null

    /** YMKApplyBaseEvent 소스를 LAUNCHER 로 설정 */
    private fun logLauncherApply() = YMKApplyBaseEvent.setSource(YMKApplyBaseEvent.Source.LAUNCHER)

    // ── Click Listeners ────────────────────────────────────────────────────

    private val aiToolsClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isActivityAlive(activity)) return@wrapClickListener
        logLauncherApply()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.AI_TOOLS)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.TILE)
            .send()
        activity.startActivity(Intent(activity, LauncherAIPanelActivity::class.java))
    }

    /**
     * Sends the AI_HAIR_STYLE event itself, then passes the same clicked view to the fragment's
     * own hair-style listener, which does the navigation.
     */
    private val aiHairStyleClick = fragment.wrapClickListener {
        // If the fragment is no longer alive the click is dropped before anything is logged or
        // launched; every listener below opens with this same guard.
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        // The source is set before the event and the launch, so it is already LAUNCHER when the
        // opened feature starts.
        logLauncherApply()
        // Every tile listener that logs uses the same builder settings (its tile type,
        // Operation.CLICK, Section.TILE) and differs only in tile type; keep that pattern when
        // adding a tile so events stay comparable.
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.AI_HAIR_STYLE)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.TILE)
            .send()
        fragment.getAiHairStyleClickListener().onClick(it)
    }

    private val faceReshapeClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.FACE_RESHAPE)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.TILE)
            .send()
        // Navigation goes through LauncherUtility's deep-link handling rather than an explicit
        // Intent, so the target screen is chosen by the URI path.
        LauncherUtility.launchDeepLink(activity, "ymk://action/pickphoto/face_reshaper")
    }

    private val makeupClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.MAKEUP)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.TILE)
            .send()
        // Makeup always opens in BeautyMode.LIP_STICK; this argument is the only place that picks
        // the starting mode for this tile.
        fragment.launchMakeup(BeautyMode.LIP_STICK)
    }

    private val aiTransferClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.AI_TRANSFER)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.TILE)
            .send()
        IntentLauncher.startAiTransferPicker(activity, null, null)
    }

    private val skinDiagnosticClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        // Unlike most tiles, no launcher CLICK event is sent here; the fragment's skin-care
        // listener receives the view and handles the rest.
        fragment.getSkinCareClickListener().onClick(it)
    }

    private val valsavelClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.VALSAVEL)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.TILE)
            .send()
        // The Valsavel tile is one of the types removed by hidePhase1HomeTile, so this listener is
        // reached only if that filter no longer lists it.
        LauncherUtility.launchDeepLink(activity, "ymk://action/pickphoto/valsavel")
    }

    private val aiGroupPhotoClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.AI_GROUP_PHOTO)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.TILE)
            .send()
        YMKAllFeaturesClicksEvent.ClicksBuilder(YMKFeatures.EventFeature.AiGroupPhoto).send()
        LauncherUtility.launchDeepLink(activity, "ymk://action/aiGroupPhoto?ENTRY_SOURCE=launcher_tile")
    }

    private val smileClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        LauncherUtility.launchDeepLink(activity, "ymk://action/pickphoto/smile")
    }

    private val aiAgingClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.AI_AGING)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.TILE)
            .send()
        // The event is tagged AI_AGING while the launch goes through startEditViewLibrary; the
        // AiAging tile is also removed by the phase-1 filter, so this path runs only if that
        // filter changes.
        IntentLauncher.startEditViewLibrary(activity)
    }

    private val photoEnhanceClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        LauncherUtility.PromoteTile.YCE.launch(activity)
    }

    private val lightingClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        LauncherUtility.PromoteTile.YCE_LIGHTING.launch(activity)
    }

    private val ycaClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        LauncherUtility.PromoteTile.YCA.launch(activity)
    }

    private val ycpClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        LauncherUtility.PromoteTile.YCP.launch(activity)
    }

    private val aiStudioClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.AI_STUDIO)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.TILE)
            .send()
        // The studio, fashion, avatar and headshot listeners all pass
        // AiAvatarEntrySource.launcher_tile, so the opened screen sees the same entry source
        // whichever of these tiles was tapped.
        IntentLauncher.startAiStudioDefault(activity, AiAvatarEntrySource.launcher_tile)
    }

    private val aiFashionClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.AI_FASHION)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.TILE)
            .send()
        IntentLauncher.startAiFashionDefault(activity, AiAvatarEntrySource.launcher_tile)
    }

    private val aiAvatarClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.AI_AVATAR)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.TILE)
            .send()
        // The AiAvatar and PortraitAvatar tiles share startMagicAvatarDefault and differ only in
        // the page type passed last (avatar here, portrait in proAvatarClick) and in the event's
        // tile type.
        IntentLauncher.startMagicAvatarDefault(activity, AiAvatarEntrySource.launcher_tile, com.torletro.youcammakeup.utility.MagicAvatarHelper.AvatarPageTypeNumber.avatar)
    }

    private val proAvatarClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.PRO_AVATAR)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.TILE)
            .send()
        // Same call as aiAvatarClick except AvatarPageTypeNumber.portrait, which selects the other
        // page.
        IntentLauncher.startMagicAvatarDefault(activity, AiAvatarEntrySource.launcher_tile, com.torletro.youcammakeup.utility.MagicAvatarHelper.AvatarPageTypeNumber.portrait)
    }

    private val aiHeadshotClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.AI_HEADSHOT)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.TILE)
            .send()
        IntentLauncher.startAiHeadshotDefault(activity, AiAvatarEntrySource.launcher_tile)
    }

    private val aiEnhanceClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        // Both branches call prepareAiEnhance first. When the low-memory check restricts Flutter
        // features, the fragment's own AI-enhance listener takes the click; otherwise the picker
        // is also prepared and the photo-pick deep link opens. No launcher CLICK event is sent for
        // this tile.
        if (LowMemoryRestriction.isFlutterFeatureRestricted()) {
            fragment.prepareAiEnhance()
            fragment.getAiEnhanceClickListener().onClick(it)
        } else {
            // prepareAiEnhance runs before prepareAiEnhancePicker and before the deep link, so
            // both are in place by the time the picker screen opens.
            fragment.prepareAiEnhance()
            fragment.prepareAiEnhancePicker()
            LauncherUtility.launchDeepLink(activity, "ymk://action/pickphoto/aiEnhance")
        }
    }

    private val bodyTunerClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.BODY_TUNER)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.TILE)
            .send()
        // The ENTRY_SOURCE=launcher_tile query parameter travels inside the deep link itself, not
        // as an Intent extra.
        LauncherUtility.launchDeepLink(activity, "ymk://action/pickphoto/body_tuner?ENTRY_SOURCE=launcher_tile")
    }

    private val eyeBagClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.EYE_BAG)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.TILE)
            .send()
        LauncherUtility.launchDeepLink(activity, "ymk://action/pickphoto/eye_bag")
    }

    private val teethWhitenClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.TEETH_WHITEN)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.TILE)
            .send()
        LauncherUtility.launchDeepLink(activity, "ymk://action/pickphoto/whiten_teeth")
    }

    private val aiWardrobeClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.AI_WARDROBE)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.TILE)
            .send()
        // The wardrobe picker receives the deep link string as an argument instead of it being
        // opened through LauncherUtility, with type=wardrobe in the query.
        IntentLauncher.startWardrobePickerWithDeeplink(activity, "ymk://action/pickphoto/wardrobe?type=wardrobe")
    }

    private val removalClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.REMOVAL)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.TILE)
            .send()
        // Object removal is opened by deep link carrying ENTRY_SOURCE=launcher_tile; the Removal
        // tile is among the phase-1 hidden types.
        LauncherUtility.launchDeepLink(activity, "ymk://action/pickphoto/object_removal?ENTRY_SOURCE=launcher_tile")
    }

    private val ycvbClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        LauncherUtility.PromoteTile.YCVB.launch(activity)
    }

    private val ycvbImageToVideoClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        LauncherUtility.PromoteTile.YCVB_IMAGE_TO_VIDEO.launch(activity)
    }

    private val faceSwapClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.FACE_SWAP)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.TILE)
            .send()
        LauncherUtility.launchDeepLink(activity, "ymk://action/face_swap?ENTRYSOURCE=launcher_tile")
    }

    private val brandBannerClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment) || banner?.actionUrl == null) return@wrapClickListener
        logLauncherApply()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.BRAND)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.TILE)
            .send()
        Intents.openDeepLink(activity, banner!!.actionUrl as Uri, "deeplink", "launcher_banner")
    }

    private val aiExpressionClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.AI_EXPRESSION)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.TILE)
            .send()
        LauncherUtility.launchDeepLink(activity, "ymk://action/pickphoto/aiExpression?ENTRYSOURCE=launcher_tile")
    }

    private val aiStyleClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.AI_STYLE)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.TILE)
            .send()
        LauncherUtility.launchDeepLink(activity, "ymk://action/pickphoto/ai_style?ENTRYSOURCE=launcher_tile")
    }

    private val imageToVideoClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.IMAGE_TO_VIDEO)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.TILE)
            .send()
        // Image-to-video opens by deep link with ENTRY_SOURCE=launcher_tile; the ImageToVideo tile
        // is hidden by the phase-1 filter.
        LauncherUtility.launchDeepLink(activity, "ymk://action/imageToVideo?ENTRY_SOURCE=launcher_tile")
    }

    private val textToImageClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.TEXT_TO_IMAGE)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.TILE)
            .send()
        IntentLauncher.startTextToImageDefault(
            activity,
            AIHelper.EntrySource.launcher_tile,
            null,
            "ymk://action/pickphoto/textToImage?tab=t2i",
            LobbyTab.direct_launch
        )
    }

    private val imageToImageClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.IMAGE_TO_IMAGE)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.TILE)
            .send()
        // startTextToImageDefault is called with tab=i2i in the deep link, which selects the
        // image-to-image tab. The null third argument and LobbyTab.direct_launch are passed as
        // they stand.
        IntentLauncher.startTextToImageDefault(
            activity,
            AIHelper.EntrySource.launcher_tile,
            null,
            "ymk://action/pickphoto/textToImage?tab=i2i",
            LobbyTab.direct_launch
        )
    }

    private val videoEnhanceClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.VIDEO_ENHANCE)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.TILE)
            .send()
        // Both optional arguments are passed as null, so only the entry source and
        // LobbyTab.direct_launch reach startVideoEnhanceDefault.
        IntentLauncher.startVideoEnhanceDefault(
            activity,
            AIHelper.EntrySource.launcher_tile,
            null,
            null,
            LobbyTab.direct_launch
        )
    }

    private val photoRepairClick = fragment.wrapClickListener {
        if (!ConditionalGuards.isFragmentAlive(fragment)) return@wrapClickListener
        logLauncherApply()
        YMKLauncherEvent.LauncherEventBuilder()
            .withTileType(YMKLauncherEvent.TileType.PHOTO_REPAIR)
            .withOperation(YMKLauncherEvent.Operation.CLICK)
            .withSection(YMKLauncherEvent.Section.TILE)
            .send()
        if (PhotoRepairIntroActivity.shouldShowIntro()) {
            activity.startActivity(Intent(activity, PhotoRepairIntroActivity::class.java))
        } else {
            LauncherUtility.launchDeepLink(activity, "ymk://action/pickphoto/photo_repair")
        }
    }

    // ── Adapter Builder ─────────────────────────────────────────────────────

    fun buildAdapter() {
        // Both lists are new on every call, so balanceColumns can move tiles between them without
        // touching the items held by a previous adapter.
        var mainTiles = getMainTiles()
        var bannerTiles = getBannerTiles()

        // After balancing, the main list is never shorter than the banner list and is at most one
        // longer; the pairing loop below relies on that.
        balanceColumns(mainTiles, bannerTiles)

        val items = mutableListOf<TileColumn>()
        // Loops to the longer length, but a column is made only when a main tile exists, so an
        // unpaired banner tile would be dropped; the balancing above rules that out. Example: main
        // 3 and banner 2 give columns (m0,b0), (m1,b1), (m2,null). With both lists empty, the
        // adapter gets no items.
        for (i in 0 until Math.max(mainTiles.size, bannerTiles.size)) {
            val mainTile = if (i < mainTiles.size) mainTiles[i] else null
            val bannerTile = if (i < bannerTiles.size) bannerTiles[i] else null
            if (mainTile != null) items.add(TileColumn(mainTile, bannerTile))
        }

        // A new TileAdapter is set on every build instead of updating the existing one's list.
        recyclerView.adapter = TileAdapter(items)
    }

    /**
     * When a banner is present it is always index 0 here, ahead of the filtered feature tiles, so
     * it pairs with the first main tile unless balancing moves it. With main empty and only the
     * banner, balancing moves the banner into the main list.
     */
    private fun getBannerTiles(): ArrayList<LauncherTile> {
        val arr = ArrayList<LauncherTile>()
        if (hasBanner()) arr.add(banner!!)
        arr += getFeatureTiles()
        return arr
    }

    /**
     * Moves trailing tiles off the end of the longer list, in order, onto the end of the other
     * one, until main size minus banner size is 0 or 1.
     */
    private fun balanceColumns(
        mainTiles: ArrayList<LauncherTile>,
        bannerTiles: ArrayList<LauncherTile>
    ) {
        val diff = mainTiles.size - bannerTiles.size
        // isMainBigger is false for any negative diff. Only 0 and 1 return early; a diff of -1
        // still moves one tile so that the main list ends up longer.
        val isMainBigger = diff > 0
        // Unless the rows already differ by 0 or 1, move trailing tiles from the longer row to the shorter one
        if (diff == 0 || diff == 1) return

        var extraSpace = 0
        // When the banner list is longer by an odd count, one extra tile moves so the leftover
        // goes to the main list. Example: diff -3 moves abs(-3/2)+1 = 2 tiles, turning main 2 and
        // banner 5 into 4 and 3; diff -1 moves one, turning 2 and 3 into 3 and 2.
        if (diff % 2 != 0 && !isMainBigger) {
            extraSpace = 1
        }

        val targetList = if (isMainBigger) mainTiles else bannerTiles

        // Kotlin integer division truncates toward zero, so abs(diff/2) is half the gap rounded
        // down for either sign. Example: on a device not low on RAM with no banner, main 4 and
        // banner 2 give diff 2, and one tile (skin diagnostic) moves, leaving 3 and 3.
        val exceededNumber = Math.abs(diff / 2) + extraSpace
        val pastBottom = targetList.size
        val startIdx = pastBottom - exceededNumber
        // Each pass removes at the fixed startIdx, so the next trailing tile slides into that
        // slot; reading targetList[i] instead would skip tiles as the list shrinks. Moved tiles
        // keep their relative order at the end of the other list.
        for (i in startIdx until pastBottom) {
            val otherTiles = if (isMainBigger) bannerTiles else mainTiles
            otherTiles.add(targetList[startIdx])
            targetList.removeAt(startIdx)
        }
    }

    private fun hasBanner(): Boolean = banner != null

    private fun getMainTiles(): ArrayList<LauncherTile> {
        // The context is used only to resolve icons by store resource suffix.
        val context = AppContextHolder.getContext()
        val arr = ArrayList<LauncherTile>()

        // Evaluated once and used for both tile sets here; getFeatureTiles checks it again
        // separately.
        val isLowRam = LowMemoryRestriction.isLowRam3Gb()

        // Low-RAM devices get only makeup, face reshape and skin diagnostic. Other devices also
        // get hair style at the front, plus wardrobe, removal and studio, though the phase-1
        // filter below removes those last three.
        val mustHaveTiles = if (isLowRam) {
            listOf(
                LauncherTile(
                    TileType.Makeup,
                    ResourceUtils.getString(R.string.common_Makeup),
                    R.drawable.ico_tile_makeup,
                    makeupClick
                ),
                LauncherTile(
                    TileType.FaceReshape,
                    ResourceUtils.getString(R.string.makeup_mode_face_reshape_2_lines),
                    R.drawable.ico_tile_facereshape,
                    faceReshapeClick
                ),
                LauncherTile(
                    TileType.SkinDiagnostic,
                    ResourceUtils.getString(R.string.launcher_skin_diary_2_lines),
                    R.drawable.ico_tile_skincare,
                    skinDiagnosticClick
                )
            )
        } else {
            // Order in this list becomes the display order of the main list before balancing. Only
            // the studio icon is looked up by suffix, so its drawable can vary by store.
            listOf(
                LauncherTile(
                    TileType.AiHairStyle,
                    ResourceUtils.getString(R.string.launcher_ai_hairstyle),
                    R.drawable.ico_tile_hairstyle,
                    aiHairStyleClick
                ),
                LauncherTile(
                    TileType.Makeup,
                    ResourceUtils.getString(R.string.common_Makeup),
                    R.drawable.ico_tile_makeup,
                    makeupClick
                ),
                LauncherTile(
                    TileType.FaceReshape,
                    ResourceUtils.getString(R.string.makeup_mode_face_reshape_2_lines),
                    R.drawable.ico_tile_facereshape,
                    faceReshapeClick
                ),
                LauncherTile(
                    TileType.AiWardrobe,
                    ResourceUtils.getString(R.string.makeup_mode_ai_wardrobe),
                    R.drawable.lc_old_sc_wardrobe,
                    aiWardrobeClick
                ),
                LauncherTile(
                    TileType.Removal,
                    ResourceUtils.getString(R.string.makeup_mode_removal),
                    R.drawable.ico_tile_removal,
                    removalClick
                ),
                LauncherTile(
                    TileType.SkinDiagnostic,
                    ResourceUtils.getString(R.string.launcher_skin_diary_2_lines),
                    R.drawable.ico_tile_skincare,
                    skinDiagnosticClick
                ),
                LauncherTile(
                    TileType.AiStudio,
                    ResourceUtils.getString(R.string.ai_studio_banner_title),
                    ResourceSuffix.getResourceIdWithSuffix(
                        R.drawable.ico_tile_studio,
                        context,
                        "drawable"
                    ).toInt(),
                    aiStudioClick
                )
            )
        }

        // Must-have tiles go first, so the restricted tiles, when present, always follow them.
        arr += mustHaveTiles

        // Empty on low-RAM devices; otherwise both avatar tiles, with icons resolved by suffix.
        // Both types are later removed by the phase-1 filter.
        val onLowMemoryRestrictTiles = if (isLowRam) listOf() else listOf(
            LauncherTile(
                TileType.PortraitAvatar,
                ResourceUtils.getString(R.string.ai_professional_banner_title),
                ResourceSuffix.getResourceIdWithSuffix(
                    R.drawable.ico_tile_portrait_avatar,
                    context,
                    "drawable"
                ).toInt(),
                proAvatarClick
            ),
            LauncherTile(
                TileType.AiAvatar,
                ResourceUtils.getString(R.string.launcher_avatar_tile),
                ResourceSuffix.getResourceIdWithSuffix(
                    R.drawable.ico_tile_artistic_avatar,
                    context,
                    "drawable"
                ).toInt(),
                aiAvatarClick
            )
        )

        arr += onLowMemoryRestrictTiles

        // Filtering runs after both sets are appended. Under the current rules the main list ends
        // with 3 tiles on low-RAM devices and 4 otherwise (hair style, makeup, face reshape, skin
        // diagnostic), before balancing.
        filterPhase1HomeTiles(arr)

        return arr
    }

    /**
     * These tiles fill the banner list after the banner, if one is set.
     */
    private fun getFeatureTiles(): List<LauncherTile> {
        val context = AppContextHolder.getContext()
        val arr = mutableListOf<LauncherTile>()

        val mustHaveTiles = listOf(
            LauncherTile(
                TileType.BodyTuner,
                ResourceUtils.getString(R.string.makeup_mode_body_tuner),
                R.drawable.ico_tile_bodytuner,
                bodyTunerClick
            )
        )

        arr += mustHaveTiles

        // On low-RAM devices only body tuner remains in this list.
        val onLowMemoryRestrictTiles = if (LowMemoryRestriction.isLowRam3Gb()) listOf() else listOf(
            LauncherTile(
                TileType.ImageToVideo,
                ResourceUtils.getString(R.string.image_to_video_tile_title),
                R.drawable.ico_image_to_video,
                imageToVideoClick
            ),
            LauncherTile(
                TileType.Valsavel,
                ResourceUtils.getString(R.string.launcher_valsavel),
                R.drawable.lco_tile_valsavel,
                valsavelClick
            ),
            LauncherTile(
                TileType.AiAging,
                ResourceUtils.getString(R.string.launcher_ai_aging),
                R.drawable.lco_tile_ai_aging,
                aiAgingClick
            ),
            LauncherTile(
                TileType.AiEnhance,
                ResourceUtils.getString(R.string.launcher_photo_enhance),
                R.drawable.icon_yce_line,
                aiEnhanceClick
            ),
            LauncherTile(
                TileType.ImageToImage,
                ResourceUtils.getString(R.string.image_to_image_tile_title),
                R.drawable.lc_tile_i2i_android,
                imageToImageClick
            ),
            LauncherTile(
                TileType.AiVideoEnhance,
                ResourceUtils.getString(R.string.video_enhance_tile_title),
                R.drawable.lco_tile_video_enhance,
                videoEnhanceClick
            ),
            LauncherTile(
                TileType.AiFashion,
                ResourceUtils.getString(R.string.ai_fashion_banner_title),
                ResourceSuffix.getResourceIdWithSuffix(
                    R.drawable.ico_tile_fashion,
                    context,
                    "drawable"
                ).toInt(),
                aiFashionClick
            ),
            LauncherTile(
                TileType.AiHeadshot,
                ResourceUtils.getString(R.string.ai_headshot_banner_title),
                ResourceSuffix.getResourceIdWithSuffix(
                    R.drawable.ico_tile_headshot,
                    context,
                    "drawable"
                ).toInt(),
                aiHeadshotClick
            )
        )

        arr += onLowMemoryRestrictTiles

        // After filtering only BodyTuner and, on devices not low on RAM, AiEnhance remain, so the
        // banner list holds at most three entries when a banner is set.
        filterPhase1HomeTiles(arr)

        return arr
    }

    /**
     * Removes the tiles hidden in phase 1 from the tile list before the adapter is built.
     */
    private fun filterPhase1HomeTiles(tiles: MutableList<LauncherTile>) {
        // removeAll changes the passed list in place, which is why both builders filter their own
        // mutable list and then return it.
        tiles.removeAll { it.tileType.hidePhase1HomeTile() }
    }

    /**
     * Membership test over a fixed set of tile types. A type not listed here stays visible, so a
     * tile added to either builder without an entry here appears immediately.
     */
    private fun TileType.hidePhase1HomeTile(): Boolean = this == TileType.AiWardrobe ||
        this == TileType.Removal ||
        this == TileType.AiStudio ||
        this == TileType.PortraitAvatar ||
        this == TileType.AiAvatar ||
        this == TileType.ImageToVideo ||
        this == TileType.Valsavel ||
        this == TileType.AiAging ||
        this == TileType.ImageToImage ||
        this == TileType.AiVideoEnhance ||
        this == TileType.AiFashion ||
        this == TileType.AiHeadshot

    // ── Layout & Refresh ────────────────────────────────────────────────────

    private fun setupLayoutManager() {
        // Horizontal and not reversed: columns are laid out in list order from the start edge, so
        // the first TileColumn holds the first main tile.
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        // Declares that adapter changes do not alter the RecyclerView's own size, so it can skip
        // relayout of itself when items change.
        recyclerView.setHasFixedSize(true)
    }

    fun setup() {
        // The layout manager is installed before the first adapter is built. Later rebuilds go
        // through refresh, which replaces only the adapter.
        setupLayoutManager()
        buildAdapter()
    }

    fun refreshList() {
        // Only rebinds the current items. Tile lists, the banner and the low-RAM choice are not
        // recomputed, and nothing happens if no adapter has been set yet.
        recyclerView.adapter?.notifyDataSetChanged()
    }

    /**
     * After the store's resource suffix changed (StoreConfigUtils): the tiles pick their icons by
     * suffix when they are built, so they are built again.
     */
    fun refresh() = buildAdapter()
}
