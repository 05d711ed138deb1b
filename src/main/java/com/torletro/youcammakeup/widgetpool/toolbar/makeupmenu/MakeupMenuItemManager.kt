/*
 * Builds the adapter entries for the makeup editing menu from a registry that maps each panel type
 * to its MakeupItemData. createAllItems assembles the full top-level menu. It nests face, eye,
 * mouth and accessory sub-items under group headers and drops entries based on the package
 * variant, the store region, the purchase state and two low-memory flags read once at
 * construction. The narrower create*PanelItems methods map fixed panel-type lists through the same
 * registry and skip those filters. Single entries and sub-items come from getPanelItem and
 * createSubItem, which attach the optional per-type panelClick action and fall back to a premium
 * entry for unregistered types. Group headers are built on demand and carry the group click
 * listener, which is held weakly and read at the moment each header's data is built.
 */
package com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu

import app.beautify.BeautifyFreeTrial
import app.dradezo.BodyTunerFeature
import app.dradezo.ConcealerFeature
import app.dradezo.DradeZoRemovalHelper
import app.dradezo.EyeBagFeature
import app.dradezo.LipPlumperFeature
import app.dradezo.PoreRemovalFeature
import app.dradezo.ShineFeature
import app.dradezo.SlimFeature
import app.dradezo.TeethWhitenerFeature
import app.dradezo.WrinkleRemovalFeature
import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.AiExpressionTrialHelper
import com.torletro.youcammakeup.utility.LowMemoryRestriction
import com.torletro.youcammakeup.utility.PhotoRepairUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar.PanelType
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import eu.davidea.flexibleadapter.items.IFlexible
import featureflags.FeatureFlags
import taller.BasePanel
import android.view.View
import java.lang.ref.WeakReference
import java.util.LinkedList

internal class MakeupMenuItemManager(
    groupItemClickListener: MakeupGroupItem.GroupClickListener?,
    /** The action an entry runs on a tap, by its panel type (the regrouped menu's); null leaves entries without one. */
    private val panelClick: ((PanelType) -> View.OnClickListener)? = null
) {

    /**
     * A WeakReference does not keep the listener reachable. Once it is collected, get() returns
     * null and any header data built afterwards carries a null listener. The registry's ACCESSORY
     * entry calls get() during construction and keeps that result. buildFaceGroup, buildEyeGroup,
     * buildMouthGroup and createAccessoryGroup call get() again on every use.
     */
    private val listenerRef: WeakReference<MakeupGroupItem.GroupClickListener?> = WeakReference(groupItemClickListener)
    /**
     * Read only once, at construction, so a later change in the restriction reaches only a newly
     * created manager. When true, createAllItems leaves out AI_ENHANCE, AI_GROUP_PHOTO,
     * AI_WARDROBE, AI_CLOTHING, AI_SCENE, AI_REPLACE, EXPANSION, AI_LIGHTING and AI_TRANSFER, and
     * buildFaceGroup leaves out AI_EXPRESSION, FACE_SWAP and AI_RETAKE.
     */
    private val isLowMemoryAiHidden: Boolean = LowMemoryRestriction.isFlutterFeatureRestricted()
    /**
     * Also fixed at construction. It gates only the REMOVAL entry, and only inside the non-isYmk4b
     * block, so on isYmk4b builds REMOVAL is absent whatever this flag says.
     */
    private val isLowMemoryRemovalHidden = LowMemoryRestriction.isObjectRemovalRestricted()

    /**
     * The insertion order here is the top-level display order, so a new entry must be added at its
     * visual position, not just anywhere. Worked count: with isYmk true, a non-China store, no
     * purchase, isYmk4b false, both low-memory flags false and a Google Play build, the list has
     * 32 entries. That is 24 before the accessory group, then the group, AGING, one divider and
     * five entries after it. If isYmk4b is true instead, the sixteen entries inside the isYmk4b
     * guards drop out together.
     */
    fun createAllItems(): MutableList<IFlexible<*>> =
        LinkedList<IFlexible<*>>().apply {
            // PREMIUM goes first only when all three hold: the isYmk package, a store other than
            // China, and no recorded purchase. A purchase recorded later takes effect only when
            // this list is rebuilt.
            if (PackageUtils.isYmk() && StoreProvider.CURRENT.isChina.not() && !IAPInfo.getInstance().hasPurchased()) {
                add(getPanelItem(PanelType.PREMIUM))
            }
            // LOOK and the three body-part groups are unconditional, so every variant starts with
            // the same four entries after the optional PREMIUM.
            add(getPanelItem(PanelType.LOOK))
            add(buildFaceGroup())
            add(buildEyeGroup())
            add(buildMouthGroup())
            // Body entries sit behind the package check. The AI entries are nested inside it as
            // well, so on isYmk4b they stay hidden even when memory is ample.
            if (!PackageUtils.isYmk4b()) {
                add(getPanelItem(PanelType.BODY_TUNER))
                add(getPanelItem(PanelType.SLIM))
                add(getPanelItem(PanelType.TALLER))
                // Needs both conditions: not isYmk4b, from the outer block, and the AI restriction
                // off.
                if (!isLowMemoryAiHidden) {
                    add(getPanelItem(PanelType.AI_ENHANCE))
                    add(getPanelItem(PanelType.AI_GROUP_PHOTO))
                }
            }
            // Same two conditions as the nested check above, restated so that AI_WARDROBE and
            // AI_CLOTHING stay directly after AI_GROUP_PHOTO.
            if (!PackageUtils.isYmk4b() && !isLowMemoryAiHidden) {
                add(getPanelItem(PanelType.AI_WARDROBE))
                add(getPanelItem(PanelType.AI_CLOTHING))
            }
            // WIG, HAIR_DYE and BEARD are unconditional, so they appear in every variant.
            add(getPanelItem(PanelType.WIG))
            add(getPanelItem(PanelType.HAIR_DYE))
            // Repeated guard because AI_SCENE has to sit between HAIR_DYE and BEARD; moving it
            // into an earlier block would change its position.
            if (!PackageUtils.isYmk4b() && !isLowMemoryAiHidden) {
                add(getPanelItem(PanelType.AI_SCENE))
            }
            add(getPanelItem(PanelType.BEARD))
            if (!PackageUtils.isYmk4b()) {
                // REMOVAL has its own restriction flag, separate from the AI one. A device can
                // lose the AI entries and keep REMOVAL, or the other way round.
                if (!isLowMemoryRemovalHidden) {
                    add(getPanelItem(PanelType.REMOVAL))
                }
                // These four AI entries follow REMOVAL and come before BACKGROUND, so the two
                // memory checks are kept as separate nested ifs.
                if (!isLowMemoryAiHidden) {
                    add(getPanelItem(PanelType.AI_REPLACE))
                    add(getPanelItem(PanelType.EXPANSION))
                    add(getPanelItem(PanelType.AI_LIGHTING))
                    add(getPanelItem(PanelType.AI_TRANSFER))
                }
                // BACKGROUND, ANIMATION and EFFECTS depend only on the package check, not on
                // either memory flag.
                add(getPanelItem(PanelType.BACKGROUND))
                add(getPanelItem(PanelType.ANIMATION))
                add(getPanelItem(PanelType.EFFECTS))
            }
            // The accessory group is built fresh on each call, so its header reads the listener
            // reference now, not at construction.
            add(createAccessoryGroup())
            // Double negative: AGING is added only when isNotGooglePlay() returns false.
            if (!PackageUtils.isNotGooglePlay()) {
                add(getPanelItem(PanelType.AGING))
            }
            // A DividerItem is added directly here instead of through getPanelItemOrDivider. The
            // five entries after it are exactly the registry entries created with showAd = true.
            add(DividerItem())
            add(getPanelItem(PanelType.YCE))
            add(getPanelItem(PanelType.YCA))
            add(getPanelItem(PanelType.YCV))
            add(getPanelItem(PanelType.YCP_STICKER))
            add(getPanelItem(PanelType.YCP_FRAME))
    }

    /**
     * emptyPanelTypes returns an empty list, so this currently yields an empty list. It maps
     * through getPanelItemOrDivider, so a DIVIDER added to that list later becomes a divider, not
     * a premium fallback.
     */
    fun createEmptyPanelItems(): List<IFlexible<*>> = emptyPanelTypes().map { getPanelItemOrDivider(it) }
    /**
     * The skin and look lists go through getPanelItem with no package or memory filtering. Types
     * that the groups hide on isYmk4b, such as SMILE or PORE_REMOVAL, still appear here.
     */
    fun createSkinPanelItems(): List<IFlexible<*>> = skinPanelTypes().map { getPanelItem(it) }
    fun createLookPanelItems(): List<IFlexible<*>> = lookPanelTypes().map { getPanelItem(it) }
    /**
     * retouchPanelTypes ends with DIVIDER, which has no registry entry. It must go through
     * getPanelItemOrDivider, because getPanelItem would turn it into a premium entry.
     */
    fun createRetouchPanelItems(): List<IFlexible<*>> = retouchPanelTypes().map { getPanelItemOrDivider(it) }
    /**
     * Produces a flat list of the five accessory types, not a group, in the order zenvaRiaTypes
     * lists them.
     */
    fun createAccessoryItems(): List<IFlexible<*>> = zenvaRiaTypes().map { getPanelItem(it) }

    // Unregistered panel types fall back to the premium item.
    fun getPanelItem(panelType: PanelType): PlainMenuItem {
        // A registered type's data is converted with the click action that panelClick builds for
        // that exact type, invoked anew on every call. For an unregistered type, say a
        // hypothetical X, the map lookup gives null. A fresh createPremiumItem() result is then
        // converted with no argument, so panelClick is never consulted for X and the entry gets no
        // click action from this manager.
        return panelItems[panelType]?.toMakeupItem(panelClick?.invoke(panelType)) ?: createPremiumItem().toMakeupItem()
    }

    fun getPanelItemOrDivider(panelType: PanelType): IFlexible<*> {
        // DIVIDER is not a registry key, so callers holding lists that may contain it use this
        // method to get a DividerItem rather than the premium fallback.
        return if (panelType == PanelType.DIVIDER) DividerItem() else getPanelItem(panelType)
    }

    /**
     * Each call builds a new header from createFaceGroupItem and appends sub-items in display
     * order. The full list has 18 sub-items. The AI restriction removes 3, leaving 15; isYmk4b
     * removes a different 3, also leaving 15; with both active there are 12.
     */
    fun buildFaceGroup(): MakeupGroupItem {
        return createFaceGroupItem().toGroupItem().apply {
            addSubItem(createSubItem(PanelType.FACE_RESHAPER))
            addSubItem(createSubItem(PanelType.CONTOUR_NOSE))
            // AI_EXPRESSION is gated by memory only. Unlike the top-level AI entries, it stays on
            // isYmk4b builds.
            if (!isLowMemoryAiHidden) {
                addSubItem(createSubItem(PanelType.AI_EXPRESSION))
            }
            addSubItem(createSubItem(PanelType.SKIN_SMOOTHER))
            // UNEVEN_SKINTONE and REDNESS_REMOVAL drop out on isYmk4b and keep their slot between
            // SKIN_SMOOTHER and WRINKLE otherwise.
            if (!PackageUtils.isYmk4b()) {
                addSubItem(createSubItem(PanelType.UNEVEN_SKINTONE))
                addSubItem(createSubItem(PanelType.REDNESS_REMOVAL))
            }
            addSubItem(createSubItem(PanelType.WRINKLE))
            // PORE_REMOVAL has its own guard so that it stays after WRINKLE.
            if (!PackageUtils.isYmk4b()) {
                addSubItem(createSubItem(PanelType.PORE_REMOVAL))
            }
            // FACE_SWAP and AI_RETAKE, like AI_EXPRESSION, follow the memory flag and not the
            // package check.
            if (!isLowMemoryAiHidden) {
                addSubItem(createSubItem(PanelType.FACE_SWAP))
                addSubItem(createSubItem(PanelType.AI_RETAKE))
            }
            addSubItem(createSubItem(PanelType.SKIN_TONER))
            addSubItem(createSubItem(PanelType.CONCEALER))
            addSubItem(createSubItem(PanelType.BLUSH))
            // Contour and highlight share BeautyMode.FACE_CONTOUR in their data and differ only by
            // panel type, icon and label, so the two sub-items are told apart by panel type.
            addSubItem(createSubItem(PanelType.FACE_CONTOUR_CONTOUR))
            addSubItem(createSubItem(PanelType.FACE_CONTOUR_HIGHLIGHT))
            addSubItem(createSubItem(PanelType.FACE_ART))
            addSubItem(createSubItem(PanelType.BLEMISH_REMOVAL))
            addSubItem(createSubItem(PanelType.SHINE_REMOVAL))
        }
    }

    /**
     * There are twelve eye sub-items; on isYmk4b, DARK_CIRCLE_REMOVAL drops out and eleven remain.
     * The memory flags have no effect on this group.
     */
    fun buildEyeGroup(): MakeupGroupItem {
        return createEyeGroupItem().toGroupItem().apply {
            addSubItem(createSubItem(PanelType.EYE_BAG_REMOVAL))
            if (!PackageUtils.isYmk4b()) {
                addSubItem(createSubItem(PanelType.DARK_CIRCLE_REMOVAL))
            }
            addSubItem(createSubItem(PanelType.EYE_LASHES))
            addSubItem(createSubItem(PanelType.EYE_LINES))
            addSubItem(createSubItem(PanelType.EYE_SHADOW))
            addSubItem(createSubItem(PanelType.EYE_ENLARGER))
            addSubItem(createSubItem(PanelType.EYE_BROW))
            addSubItem(createSubItem(PanelType.EYE_BROW_SHAPE))
            addSubItem(createSubItem(PanelType.EYE_CONTACT))
            addSubItem(createSubItem(PanelType.EYE_SPARKLE))
            addSubItem(createSubItem(PanelType.DOUBLE_EYELID))
            addSubItem(createSubItem(PanelType.RED_EYE_REMOVAL))
        }
    }

    /**
     * There are five mouth sub-items; on isYmk4b, SMILE drops out and four remain, with
     * LIP_RESHAPE moving up directly after TEETH_WHITENER.
     */
    fun buildMouthGroup(): MakeupGroupItem {
        return createMouthGroupItem().toGroupItem().apply {
            addSubItem(createSubItem(PanelType.TEETH_WHITENER))
            if (!PackageUtils.isYmk4b()) {
                addSubItem(createSubItem(PanelType.SMILE))
            }
            addSubItem(createSubItem(PanelType.LIP_RESHAPE))
            addSubItem(createSubItem(PanelType.LIP_STICK))
            addSubItem(createSubItem(PanelType.LIP_PLUMPER))
        }
    }

    /**
     * The sub-item order here differs from zenvaRiaTypes(). Each list defines its own
     * display order.
     */
    fun createAccessoryGroup(): MakeupGroupItem {
        // The header data comes from a fresh createAccessoryItem call, so it carries the listener
        // as of this call. The registry's ACCESSORY entry keeps the one captured at construction.
        return createAccessoryItem().toGroupItem().apply {
            addSubItem(createSubItem(PanelType.EYE_WEAR))
            addSubItem(createSubItem(PanelType.HAIR_BAND))
            addSubItem(createSubItem(PanelType.NECKLACE))
            addSubItem(createSubItem(PanelType.EARRINGS))
            addSubItem(createSubItem(PanelType.HAT))
        }
    }

    fun createSubItem(panelType: PanelType): SubItem {
        // Same lookup and fallback as getPanelItem, but converted with toSubItem for use under a
        // group header. An unregistered type again gets the premium data without a click action.
        return panelItems[panelType]?.toSubItem(panelClick?.invoke(panelType)) ?: createPremiumItem().toSubItem()
    }

    /**
     * Each call returns a new LinkedList, so a caller can reorder or trim it without affecting
     * other callers or later calls.
     */
    fun zenvaRiaTypes(): MutableList<PanelType> {
        return LinkedList<PanelType>().apply {
            add(PanelType.EARRINGS)
            add(PanelType.NECKLACE)
            add(PanelType.EYE_WEAR)
            add(PanelType.HAIR_BAND)
            add(PanelType.HAT)
        }
    }

    /**
     * A new, empty, mutable list on each call, so callers can append types to it.
     */
    fun emptyPanelTypes(): MutableList<PanelType> = LinkedList()

    /**
     * Fifteen types mixing face, eye and mouth features, in a separate order from the groups.
     * Nothing here checks isYmk4b or memory.
     */
    fun skinPanelTypes(): MutableList<PanelType> {
        return LinkedList<PanelType>().apply {
            add(PanelType.SKIN_SMOOTHER)
            add(PanelType.EYE_BAG_REMOVAL)
            add(PanelType.TEETH_WHITENER)
            add(PanelType.SMILE)
            add(PanelType.LIP_PLUMPER)
            add(PanelType.UNEVEN_SKINTONE)
            add(PanelType.REDNESS_REMOVAL)
            add(PanelType.WRINKLE)
            add(PanelType.BLEMISH_REMOVAL)
            add(PanelType.SHINE_REMOVAL)
            add(PanelType.PORE_REMOVAL)
            add(PanelType.DARK_CIRCLE_REMOVAL)
            add(PanelType.EYE_SPARKLE)
            add(PanelType.DOUBLE_EYELID)
            add(PanelType.RED_EYE_REMOVAL)
        }
    }

    /**
     * Thirteen types. LOOK is placed among the individual makeup features, and
     * createLookPanelItems maps it through the registry like any other type.
     */
    fun lookPanelTypes(): MutableList<PanelType> {
        return LinkedList<PanelType>().apply {
            add(PanelType.LIP_STICK)
            add(PanelType.EYE_LASHES)
            add(PanelType.EYE_LINES)
            add(PanelType.EYE_BROW)
            add(PanelType.EYE_SHADOW)
            add(PanelType.EYE_CONTACT)
            add(PanelType.LOOK)
            add(PanelType.SKIN_TONER)
            add(PanelType.BLUSH)
            add(PanelType.CONCEALER)
            add(PanelType.FACE_CONTOUR_CONTOUR)
            add(PanelType.FACE_CONTOUR_HIGHLIGHT)
            add(PanelType.FACE_ART)
        }
    }

    /**
     * The only list shown here that contains DIVIDER, at the end. RETOUCH and MAKEUP appear here
     * but not in createAllItems.
     */
    fun retouchPanelTypes(): MutableList<PanelType> {
        return LinkedList<PanelType>().apply {
            add(PanelType.RETOUCH)
            add(PanelType.MAKEUP)
            add(PanelType.BODY_TUNER)
            add(PanelType.SLIM)
            add(PanelType.HAIR_DYE)
            add(PanelType.TALLER)
            add(PanelType.EFFECTS)
            add(PanelType.DIVIDER)
        }
    }

    /**
     * Built once, during construction. Kotlin runs property initializers in declaration order, and
     * createAccessoryItem reads listenerRef, so this map must stay declared after listenerRef or
     * that call would see it uninitialized. Each factory runs once here, so a StateProvider object
     * in an entry is shared by every item later converted from that entry. With hashMapOf, a
     * repeated key keeps the later pair. PanelType.DIVIDER is not a key.
     */
    private val panelItems: HashMap<PanelType, MakeupItemData> = hashMapOf(
        PanelType.PREMIUM              to createPremiumItem(),
        PanelType.AI_AGENT             to createAiAgentItem(),
        PanelType.LOOK                 to createLookItem(),
        PanelType.TEETH_WHITENER       to createTeethWhitenerItem(),
        PanelType.SMILE                to createSmileItem(),
        PanelType.LIP_RESHAPE          to createLipReshapeItem(),
        PanelType.LIP_STICK            to createLipStickItem(),
        PanelType.LIP_PLUMPER          to createLipPlumperItem(),
        PanelType.FACE_RESHAPER        to createFaceReshapeItem(),
        PanelType.CONTOUR_NOSE         to createContourNoseItem(),
        PanelType.AI_EXPRESSION        to createAiExpressionItem(),
        PanelType.AI_CLOTHING          to createAiClothingItem(),
        PanelType.AI_WARDROBE          to createAiWardrobeItem(),
        PanelType.SKIN_SMOOTHER        to createSkinSmootherItem(),
        PanelType.DOUBLE_CHIN_REMOVAL  to createDradeZoItem(),
        PanelType.UNEVEN_SKINTONE      to createUnevenSkintoneItem(),
        PanelType.REDNESS_REMOVAL      to createRednessItem(),
        PanelType.WRINKLE              to createWrinkleItem(),
        PanelType.VALSAVEL             to createValsavelItem(),
        PanelType.PORE_REMOVAL         to createPoreRemovalItem(),
        PanelType.FACE_SWAP            to createFaceSwapItem(),
        PanelType.AI_RETAKE            to createAiRetakeItem(),
        PanelType.SKIN_TONER           to createSkinTonerItem(),
        PanelType.CONCEALER            to createConcealerItem(),
        PanelType.BLUSH                to createBlushItem(),
        PanelType.FACE_CONTOUR_CONTOUR to createFaceContourItem(),
        PanelType.FACE_CONTOUR_HIGHLIGHT to createFaceHighlightItem(),
        PanelType.FACE_ART             to createFentaRixItem(),
        PanelType.BLEMISH_REMOVAL      to createBlemishRemovalItem(),
        PanelType.SHINE_REMOVAL        to createShineRemovalItem(),
        PanelType.EYE_BAG_REMOVAL      to createEyeBagItem(),
        PanelType.DARK_CIRCLE_REMOVAL  to createDarkCircleItem(),
        PanelType.EYE_LASHES           to createEyeLashesItem(),
        PanelType.EYE_LINES            to createEyeLinesItem(),
        PanelType.EYE_SHADOW           to createEyeShadowItem(),
        PanelType.EYE_ENLARGER         to createEyeEnlargerItem(),
        PanelType.EYE_BROW             to createEyeBrowItem(),
        PanelType.EYE_BROW_SHAPE       to createEyeBrowShapeItem(),
        PanelType.EYE_CONTACT          to createAlmeZaItem(),
        PanelType.EYE_SPARKLE          to createEyeSparkleItem(),
        PanelType.DOUBLE_EYELID        to createDoubleEyelidItem(),
        PanelType.RED_EYE_REMOVAL      to createRedEyeItem(),
        PanelType.EYE_WEAR             to createEyeWearItem(),
        PanelType.HAIR_BAND            to createHairBandItem(),
        PanelType.NECKLACE             to createNecklaceItem(),
        PanelType.EARRINGS             to createEarringsItem(),
        PanelType.HAT                  to createHatItem(),
        PanelType.BODY_TUNER           to createBodyTunerItem(),
        PanelType.SLIM                 to createSlimItem(),
        PanelType.TALLER               to createTallerItem(),
        PanelType.AI_ENHANCE           to createAiEnhanceItem(),
        PanelType.WIG                  to createWigItem(),
        PanelType.HAIR_DYE             to createPeltaRelItem(),
        PanelType.BEARD                to createBeardItem(),
        PanelType.REMOVAL              to createRemovalItem(),
        PanelType.AI_REPLACE           to createAiReplaceItem(),
        PanelType.EXPANSION            to createExpansionItem(),
        PanelType.AI_LIGHTING          to createAiLightingItem(),
        PanelType.AI_TRANSFER          to createAiTransferItem(),
        PanelType.BACKGROUND           to createBackgroundItem(),
        PanelType.ANIMATION            to createAnimationItem(),
        PanelType.EFFECTS              to createEffectsItem(),
        PanelType.AGING                to createAgingItem(),
        PanelType.YCE                  to createYceItem(),
        PanelType.YCA                  to createYcaItem(),
        PanelType.YCV                  to createYcvItem(),
        PanelType.YCP_STICKER          to createYcpStickerItem(),
        PanelType.YCP_FRAME            to createYcpFrameItem(),
        PanelType.RETOUCH              to createRetouchItem(),
        PanelType.RESHAPE              to createReshapeItem(),
        PanelType.MAKEUP               to createMakeupItem(),
        PanelType.AI_STUDIO            to createAiStudioItem(),
        PanelType.ACCESSORY            to createAccessoryItem(),
        PanelType.AI_SCENE             to createAiSceneItem(),
        PanelType.IMAGE_TO_IMAGE       to createImageToImageItem(),
        PanelType.IMAGE_TO_VIDEO_EDIT  to createImageToVideoEditItem(),
        PanelType.IMAGE_TO_VIDEO_BEAUTIFY to createImageToVideoBeautifyItem(),
        PanelType.AI_GROUP_PHOTO       to createAiGroupPhotoItem(),
        PanelType.PHOTO_REPAIR         to createPhotoRepairItem(),
    )

    /**
     * Serves two roles: the registry's ACCESSORY entry, and the header for createAccessoryGroup.
     * Like the face, eye and mouth headers, it sets a saving-page operation and the group
     * listener; it also sets panelType and beautyMode.
     */
    fun createAccessoryItem() = MakeupItemData(
            R.drawable.btn_hairband_n,
            R.string.makeup_mode_accessories,
            makeupMode = MakeupMode.ACCESSORY,
            beautyMode = BeautyMode.ACCESSORY,
            panelType = PanelType.ACCESSORY,
            operation = YMKSavingPageEvent.Operation.ACCESSORIES,
            groupItemClickListener = listenerRef.get())

    /**
     * Has a panel type but no makeup or beauty mode. Both indicator answers are the constant
     * false.
     */
    fun createAgingItem() = MakeupItemData(
            R.drawable.btn_fr_aiagin,
            R.string.makeup_mode_aging,
            panelType = PanelType.AGING,
            indicator = object : MakeupMenuItem.StateProvider {
        override fun isExpandable() = false
        override fun isTryEnabled() = false
    })

    /**
     * Only an icon, label and panel type, with tinting turned off.
     */
    fun createAiAgentItem() = MakeupItemData(
            R.drawable.btn_ymk_launcher_bottombar_aiagent,
            R.string.launcherBottomBar_ai_agent,
            panelType = PanelType.AI_AGENT,
            isTinted = false)

    /**
     * Both indicator answers are constant false, so the state reported for this entry never
     * changes at runtime.
     */
    fun createAiClothingItem() = MakeupItemData(
            R.drawable.btn_fr_clothes,
            R.string.beautifier_cloth,
            makeupMode = MakeupMode.AI_CLOTHING,
            beautyMode = BeautyMode.AI_CLOTHING,
            panelType = PanelType.AI_CLOTHING,
            isTinted = false,
            indicator = object : MakeupMenuItem.StateProvider {
        override fun isExpandable() = false
        override fun isTryEnabled() = false
    })

    /**
     * isExpandable is fixed at false and isTryEnabled at true. AI_LIGHTING, AI_REPLACE,
     * AI_TRANSFER, AI_RETAKE, EXPANSION, FACE_SWAP and DARK_CIRCLE_REMOVAL use the same pair.
     */
    fun createAiEnhanceItem() = MakeupItemData(
            R.drawable.btn_feature_enhance,
            R.string.makeup_mode_ai_enhance,
            makeupMode = MakeupMode.AI_ENHANCE,
            beautyMode = BeautyMode.AI_ENHANCE,
            panelType = PanelType.AI_ENHANCE,
            indicator = object : MakeupMenuItem.StateProvider {
        override fun isExpandable() = false

        override fun isTryEnabled() = true
    })

    /**
     * Filed under MakeupMode.FACE, so its data matches the face group it is nested in.
     * isTryEnabled reads AiExpressionTrialHelper.isAiExpressionTrialExpired on each query, not
     * once, so the answer follows the helper's current value.
     */
    fun createAiExpressionItem() = MakeupItemData(
        R.drawable.btn_expression,
        R.string.beautifier_expressions,
        makeupMode = MakeupMode.FACE,
        beautyMode = BeautyMode.AI_EXPRESSION,
        panelType = PanelType.AI_EXPRESSION,
        indicator = object : MakeupMenuItem.StateProvider {
        override fun isExpandable() = false

        override fun isTryEnabled() = AiExpressionTrialHelper.isAiExpressionTrialExpired
    })

    /**
     * Added at top level only on non-isYmk4b builds without the AI restriction. Its indicator is
     * constant false for both answers.
     */
    fun createAiGroupPhotoItem() = MakeupItemData(
            R.drawable.btn_aigroup,
            R.string.beautifier_ai_group_photo,
            makeupMode = MakeupMode.AI_GROUP_PHOTO,
            beautyMode = BeautyMode.AI_GROUP_PHOTO,
            panelType = PanelType.AI_GROUP_PHOTO,
            isTinted = false,
            indicator = object : MakeupMenuItem.StateProvider {
        override fun isExpandable() = false

        override fun isTryEnabled() = false
    })

    /**
     * Constant indicator, false then true. Unlike the trial-backed entries, it does not change at
     * runtime.
     */
    fun createAiLightingItem() = MakeupItemData(
            R.drawable.btn_feature_ai_lighting,
            R.string.makeup_mode_ai_lighting,
            makeupMode = MakeupMode.AI_LIGHTING,
            beautyMode = BeautyMode.AI_LIGHTING,
            panelType = PanelType.AI_LIGHTING,
            indicator = object : MakeupMenuItem.StateProvider {
        override fun isExpandable() = false
        override fun isTryEnabled() = true
    })

    /**
     * Uses MakeupMode.FACE with its own BeautyMode.AI_RETAKE, and turns tinting off.
     */
    fun createAiRetakeItem() = MakeupItemData(
            R.drawable.btn_ai_retake,
            R.string.makeup_mode_ai_retake,
            makeupMode = MakeupMode.FACE,
            beautyMode = BeautyMode.AI_RETAKE,
            panelType = PanelType.AI_RETAKE,
            isTinted = false,
            indicator = object : MakeupMenuItem.StateProvider {
            override fun isExpandable() = false
            override fun isTryEnabled() = true
        })

    /**
     * Constant indicator; shown only on non-isYmk4b builds without the AI restriction.
     */
    fun createAiReplaceItem() = MakeupItemData(
            R.drawable.btn_ai_replace,
            R.string.makeup_mode_ai_replace,
            makeupMode = MakeupMode.AI_REPLACE,
            beautyMode = BeautyMode.AI_REPLACE,
            panelType = PanelType.AI_REPLACE,
            indicator = object : MakeupMenuItem.StateProvider {
            override fun isExpandable() = false

            override fun isTryEnabled() = true
        })

    /**
     * Only an icon, label and panel type: no modes and no indicator argument.
     */
    fun createAiSceneItem() = MakeupItemData(
            R.drawable.btn_ai_style,
            R.string.beautifier_scene,
            panelType = PanelType.AI_SCENE)

    /**
     * Registered in the map but built from the same three arguments as AI_SCENE.
     */
    fun createAiStudioItem() = MakeupItemData(
            R.drawable.btn_ai_studio,
            R.string.ai_studio_banner_title,
            panelType = PanelType.AI_STUDIO)

    /**
     * Constant indicator, false then true, like the other AI entries in the last top-level AI
     * block.
     */
    fun createAiTransferItem() = MakeupItemData(
            R.drawable.makeup_mode_ai_look,
            R.string.ai_transfer_title,
            makeupMode = MakeupMode.AI_TRANSFER,
            beautyMode = BeautyMode.AI_TRANSFER,
            panelType = PanelType.AI_TRANSFER,
            indicator = object : MakeupMenuItem.StateProvider {
        override fun isExpandable() = false
        override fun isTryEnabled() = true
    })

    /**
     * The only indicator whose isExpandable is not fixed. It returns the inverse of
     * PreferenceHelper.isEditPageAiWardrobeNewIconShown(), read on each query, so it switches from
     * true to false once that preference reports the icon as shown.
     */
    fun createAiWardrobeItem() = MakeupItemData(
            R.drawable.btn_fr_wardrobe,
            R.string.beautifier_wardrobe,
            makeupMode = MakeupMode.AI_WARDROBE,
            beautyMode = BeautyMode.AI_WARDROBE,
            panelType = PanelType.AI_WARDROBE,
            isTinted = false,
            indicator = object : MakeupMenuItem.StateProvider {
        override fun isExpandable() = PreferenceHelper.isEditPageAiWardrobeNewIconShown().not()
        override fun isTryEnabled() = false
    })

    /**
     * Sets makeup and beauty modes and turns tinting off, with no indicator argument.
     */
    fun createAnimationItem() = MakeupItemData(
            R.drawable.btn_animation_n,
            R.string.makeup_mode_animation,
            makeupMode = MakeupMode.ANIMATION,
            beautyMode = BeautyMode.ANIMATION,
            panelType = PanelType.ANIMATION,
            isTinted = false)

    /**
     * Appears only in createAllItems, in the non-isYmk4b block, ahead of ANIMATION and EFFECTS.
     */
    fun createBackgroundItem() = MakeupItemData(
            R.drawable.btn_background_n,
            R.string.makeup_mode_background,
            makeupMode = MakeupMode.BACKGROUND,
            beautyMode = BeautyMode.BACKGROUND,
            panelType = PanelType.BACKGROUND)

    /**
     * Unconditional in createAllItems, placed after AI_SCENE.
     */
    fun createBeardItem() = MakeupItemData(
            R.drawable.btn_beard_n,
            R.string.makeup_mode_beard,
            makeupMode = MakeupMode.BEARD,
            beautyMode = BeautyMode.BEARD,
            panelType = PanelType.BEARD)

    /**
     * isTryEnabled delegates to BeautifyFreeTrial.isFreeTrialExhausted() on every query, so the
     * reported state tracks that trial counter as it changes.
     */
    fun createBlemishRemovalItem() = MakeupItemData(
            R.drawable.btn_gp_fr_blemish_gn,
            R.string.beautifier_pimple,
            makeupMode = MakeupMode.FACE,
            beautyMode = BeautyMode.BLEMISH_REMOVAL,
            panelType = PanelType.BLEMISH_REMOVAL,
            indicator = object : MakeupMenuItem.StateProvider {
            override fun isExpandable() = false
            override fun isTryEnabled() = BeautifyFreeTrial.isFreeTrialExhausted()
        })

    /**
     * Face-group makeup entry with both modes set and no indicator.
     */
    fun createBlushItem() = MakeupItemData(
            R.drawable.btn_gp_blush_gn,
            R.string.beautifier_complexion,
            makeupMode = MakeupMode.FACE,
            beautyMode = BeautyMode.BLUSH,
            panelType = PanelType.BLUSH)

    /**
     * isTryEnabled asks BodyTunerFeature.isTrialExhausted() at query time. Because the registry
     * keeps this one provider, every item built from it sees the same live answer.
     */
    fun createBodyTunerItem() = MakeupItemData(
            R.drawable.btn_feature_bodytuner,
            R.string.makeup_mode_body_tuner,
            makeupMode = MakeupMode.BODYTUNER,
            beautyMode = BeautyMode.BODY_TUNER,
            panelType = PanelType.BODY_TUNER,
            indicator = object : MakeupMenuItem.StateProvider {
        override fun isExpandable() = false
        override fun isTryEnabled() = BodyTunerFeature.isTrialExhausted()
    })

    /**
     * Same live trial pattern as body tuner, through ConcealerFeature.
     */
    fun createConcealerItem() = MakeupItemData(
            R.drawable.btn_concealer_n,
            R.string.beautifier_concealer,
            makeupMode = MakeupMode.FACE,
            beautyMode = BeautyMode.CONCEALER,
            panelType = PanelType.CONCEALER,
            indicator = object : MakeupMenuItem.StateProvider {
        override fun isExpandable() = false

        override fun isTryEnabled() = ConcealerFeature.isTrialExhausted()
    })

    /**
     * Placed second in the face group, right after FACE_RESHAPER.
     */
    fun createContourNoseItem() = MakeupItemData(
            R.drawable.btn_gp_adjust_nose_size_n,
            R.string.beautifier_contour_nose,
            makeupMode = MakeupMode.FACE,
            beautyMode = BeautyMode.CONTOUR_NOSE,
            panelType = PanelType.CONTOUR_NOSE)

    /**
     * Constant indicator with isTryEnabled true. The eye group omits this entry on isYmk4b builds.
     */
    fun createDarkCircleItem() = MakeupItemData(
            R.drawable.btn_gp_fr_darkcircle_n,
            R.string.beautifier_dark_circle,
            makeupMode = MakeupMode.EYE,
            beautyMode = BeautyMode.DARK_CIRCLE_REMOVAL,
            panelType = PanelType.DARK_CIRCLE_REMOVAL,
            indicator = object : MakeupMenuItem.StateProvider {
            override fun isExpandable() = false
            override fun isTryEnabled() = true
        })

    /**
     * Registered under DOUBLE_CHIN_REMOVAL. isTryEnabled returns
     * DradeZoRemovalHelper.isFeatureEnabled(), evaluated on each query.
     */
    fun createDradeZoItem() = MakeupItemData(
            R.drawable.btn_fr_dradezo_n,
            R.string.beautifier_double_chin_removal,
            makeupMode = MakeupMode.FACE,
            beautyMode = BeautyMode.DOUBLE_CHIN_REMOVAL,
            panelType = PanelType.DOUBLE_CHIN_REMOVAL,
            indicator = object : MakeupMenuItem.StateProvider {
            override fun isExpandable() = false
            override fun isTryEnabled() = DradeZoRemovalHelper.isFeatureEnabled()
        })

    /**
     * Eye sub-item with both modes set and no indicator.
     */
    fun createDoubleEyelidItem() = MakeupItemData(
            R.drawable.btn_gp_fr_eyelid_n,
            R.string.beautifier_eyelid,
            makeupMode = MakeupMode.EYE,
            beautyMode = BeautyMode.DOUBLE_EYELID,
            panelType = PanelType.DOUBLE_EYELID)

    /**
     * Panel type EFFECTS pairs with BeautyMode.COLOR_EFFECT, so the two enum names do not match
     * here.
     */
    fun createEffectsItem() = MakeupItemData(
            R.drawable.btn_effects_n,
            R.string.makeup_mode_effects,
            makeupMode = MakeupMode.EFFECTS,
            beautyMode = BeautyMode.COLOR_EFFECT,
            panelType = PanelType.EFFECTS)

    /**
     * One of five accessory entries that all share MakeupMode.ACCESSORY.
     */
    fun createEarringsItem() = MakeupItemData(
            R.drawable.btn_gp_earrings_gn,
            R.string.accessories_earrings,
            makeupMode = MakeupMode.ACCESSORY,
            beautyMode = BeautyMode.EARRINGS,
            panelType = PanelType.EARRINGS)

    /**
     * Constant indicator; added only on non-isYmk4b builds without the AI restriction.
     */
    fun createExpansionItem() = MakeupItemData(
            R.drawable.btn_expansion,
            R.string.makeup_mode_expansion,
            makeupMode = MakeupMode.EXPANSION,
            beautyMode = BeautyMode.EXPANSION,
            panelType = PanelType.EXPANSION,
            indicator = object : MakeupMenuItem.StateProvider {
            override fun isExpandable() = false

            override fun isTryEnabled() = true
        })

    /**
     * Declares its return type explicitly; isTryEnabled delegates to
     * EyeBagFeature.isTrialExhausted() on each query.
     */
    fun createEyeBagItem(): MakeupItemData = MakeupItemData(
            R.drawable.btn_gp_fr_eyebag_n,
            R.string.beautifier_eye_bag,
            makeupMode = MakeupMode.EYE,
            beautyMode = BeautyMode.EYE_BAG_REMOVAL,
            panelType = PanelType.EYE_BAG_REMOVAL,
            indicator = object : MakeupMenuItem.StateProvider {
            override fun isExpandable() = false
            override fun isTryEnabled() = EyeBagFeature.isTrialExhausted()
        })

    /**
     * Eye sub-item; EYE_BROW_SHAPE follows it directly in the eye group.
     */
    fun createEyeBrowItem(): MakeupItemData = MakeupItemData(
            R.drawable.btn_gp_eyebrow_gn,
            R.string.beautifier_eye_brow,
            makeupMode = MakeupMode.EYE,
            beautyMode = BeautyMode.EYE_BROW,
            panelType = PanelType.EYE_BROW)

    /**
     * A separate beauty mode from EYE_BROW, though both use MakeupMode.EYE.
     */
    fun createEyeBrowShapeItem(): MakeupItemData = MakeupItemData(
            R.drawable.icon_makeup_browreshape_n,
            R.string.beautifier_brow_reshape,
            makeupMode = MakeupMode.EYE,
            beautyMode = BeautyMode.EYE_BROW_SHAPE,
            panelType = PanelType.EYE_BROW_SHAPE)

    /**
     * Registered under EYE_CONTACT with BeautyMode.EYE_CONTACT.
     */
    fun createAlmeZaItem() = MakeupItemData(
            R.drawable.btn_gp_eyecolor_gn,
            R.string.beautifier_eye_contact,
            makeupMode = MakeupMode.EYE,
            beautyMode = BeautyMode.EYE_CONTACT,
            panelType = PanelType.EYE_CONTACT)

    /**
     * Panel type EYE_ENLARGER maps to BeautyMode.EYE_SIZE.
     */
    fun createEyeEnlargerItem() = MakeupItemData(
            R.drawable.btn_gp_eye_tunner_gn,
            R.string.details_eye_tuner,
            makeupMode = MakeupMode.EYE,
            beautyMode = BeautyMode.EYE_SIZE,
            panelType = PanelType.EYE_ENLARGER)

    /**
     * Group header data: no panel type and no beauty mode, but a saving-page operation and the
     * listener read from listenerRef at this call. It is not in the registry, so buildEyeGroup
     * builds it on every call.
     */
    fun createEyeGroupItem() = MakeupItemData(
            R.drawable.btn_eye_n,
            R.string.makeup_mode_eye,
            makeupMode = MakeupMode.EYE,
            operation = YMKSavingPageEvent.Operation.EYE,
            groupItemClickListener = listenerRef.get())

    /**
     * Uses the same drawable as the eye group header.
     */
    fun createEyeLashesItem() = MakeupItemData(
            R.drawable.btn_eye_n,
            R.string.beautifier_eye_lashes,
            makeupMode = MakeupMode.EYE,
            beautyMode = BeautyMode.EYE_LASHES,
            panelType = PanelType.EYE_LASHES)

    /**
     * Eye sub-item with both modes set and no indicator.
     */
    fun createEyeLinesItem(): MakeupItemData = MakeupItemData(
            R.drawable.btn_gp_eyeliner_gn,
            R.string.beautifier_eye_lines,
            makeupMode = MakeupMode.EYE,
            beautyMode = BeautyMode.EYE_LINES,
            panelType = PanelType.EYE_LINES)

    /**
     * Eye sub-item with both modes set and no indicator.
     */
    fun createEyeShadowItem(): MakeupItemData = MakeupItemData(
            R.drawable.btn_gp_eyeshadow_gn,
            R.string.beautifier_eye_shadow,
            makeupMode = MakeupMode.EYE,
            beautyMode = BeautyMode.EYE_SHADOW,
            panelType = PanelType.EYE_SHADOW)

    /**
     * Listed both in the eye group and in skinPanelTypes.
     */
    fun createEyeSparkleItem() = MakeupItemData(
            R.drawable.btn_gp_fr_brighten_n,
            R.string.beautifier_sparkle_eye,
            makeupMode = MakeupMode.EYE,
            beautyMode = BeautyMode.EYE_SPARKLE,
            panelType = PanelType.EYE_SPARKLE)

    /**
     * Listed first in createAccessoryGroup but third in zenvaRiaTypes.
     */
    fun createEyeWearItem() = MakeupItemData(
            R.drawable.btn_gp_eyewear_gn,
            R.string.accessories_eyewear,
            makeupMode = MakeupMode.ACCESSORY,
            beautyMode = BeautyMode.EYE_WEAR,
            panelType = PanelType.EYE_WEAR)

    /**
     * Registered under FACE_ART with BeautyMode.FACE_ART.
     */
    fun createFentaRixItem(): MakeupItemData = MakeupItemData(
            R.drawable.btn_gp_facepaint_gn,
            R.string.beautifier_face_art,
            makeupMode = MakeupMode.FACE,
            beautyMode = BeautyMode.FACE_ART,
            panelType = PanelType.FACE_ART)

    /**
     * Shares BeautyMode.FACE_CONTOUR with the highlight entry; tinting is off for both.
     */
    fun createFaceContourItem() = MakeupItemData(
            R.drawable.image_selector_face_contour,
            R.string.beautifier_face_contour,
            makeupMode = MakeupMode.FACE,
            beautyMode = BeautyMode.FACE_CONTOUR,
            panelType = PanelType.FACE_CONTOUR_CONTOUR,
            isTinted = false)

    /**
     * Like the eye and mouth headers, but it also passes an indicator, fixed at false for both
     * answers. It is rebuilt on every buildFaceGroup call, so it picks up the listener's current
     * state.
     */
    fun createFaceGroupItem() = MakeupItemData(
            R.drawable.btn_gp_face_n,
            R.string.makeup_mode_face,
            makeupMode = MakeupMode.FACE,
            operation = YMKSavingPageEvent.Operation.FACE,
            groupItemClickListener = listenerRef.get(),
            indicator = object : MakeupMenuItem.StateProvider {
        override fun isExpandable() = false
        override fun isTryEnabled() = false
    })

    /**
     * Same mode pair as the contour entry; only the panel type, icon and label differ.
     */
    fun createFaceHighlightItem() = MakeupItemData(
            R.drawable.image_selector_face_highlight,
            R.string.beautifier_face_highlight,
            makeupMode = MakeupMode.FACE,
            beautyMode = BeautyMode.FACE_CONTOUR,
            panelType = PanelType.FACE_CONTOUR_HIGHLIGHT,
            isTinted = false)

    /**
     * The face group's first sub-item; its indicator is constant false for both answers.
     */
    fun createFaceReshapeItem() = MakeupItemData(
            R.drawable.btn_live_faceshaper_n,
            R.string.makeup_mode_face_reshape,
            makeupMode = MakeupMode.FACE,
            beautyMode = BeautyMode.FACE_RESHAPE,
            panelType = PanelType.FACE_RESHAPER,
            indicator = object : MakeupMenuItem.StateProvider {
            override fun isExpandable() = false
            override fun isTryEnabled() = false
        })

    /**
     * Tinting off, with a constant indicator (false, true). Shown only without the AI restriction.
     */
    fun createFaceSwapItem() = MakeupItemData(
            R.drawable.btn_face_swap,
            R.string.makeup_mode_face_swap,
            makeupMode = MakeupMode.FACE,
            beautyMode = BeautyMode.FACE_SWAP,
            panelType = PanelType.FACE_SWAP,
            isTinted = false,
            indicator = object : MakeupMenuItem.StateProvider {
            override fun isExpandable() = false
            override fun isTryEnabled() = true
        })

    /**
     * Registered under VALSAVEL with a constant indicator: false, then true.
     */
    fun createValsavelItem(): MakeupItemData = MakeupItemData(
            R.drawable.btn_fr_valsavel,
            R.string.beautifier_valsavel,
            makeupMode = MakeupMode.FACE,
            beautyMode = BeautyMode.VALSAVEL,
            panelType = PanelType.VALSAVEL,
            indicator = object : MakeupMenuItem.StateProvider {
            override fun isExpandable() = false
            override fun isTryEnabled() = true
        })

    /**
     * Reuses the drawable of the accessory group header.
     */
    fun createHairBandItem() = MakeupItemData(
            R.drawable.btn_hairband_n,
            R.string.accessories_hair_band,
            makeupMode = MakeupMode.ACCESSORY,
            beautyMode = BeautyMode.HAIR_BAND,
            panelType = PanelType.HAIR_BAND)

    /**
     * Registered under HAIR_DYE but filed under MakeupMode.WIG, the same makeup mode as the wig
     * entry.
     */
    fun createPeltaRelItem() = MakeupItemData(
            R.drawable.btn_gp_haircolor_gn,
            R.string.beautifier_hair_color,
            makeupMode = MakeupMode.WIG,
            beautyMode = BeautyMode.HAIR_DYE,
            panelType = PanelType.HAIR_DYE)

    /**
     * Last in both the accessory group and zenvaRiaTypes.
     */
    fun createHatItem(): MakeupItemData = MakeupItemData(
            R.drawable.btn_gp_hat_gn,
            R.string.accessories_hat,
            makeupMode = MakeupMode.ACCESSORY,
            beautyMode = BeautyMode.HAT,
            panelType = PanelType.HAT)

    /**
     * No modes; tinting off and a constant false indicator.
     */
    fun createImageToImageItem() = MakeupItemData(
            R.drawable.btn_image2image,
            R.string.image_to_image_tile_title,
            panelType = PanelType.IMAGE_TO_IMAGE,
            isTinted = false,
            indicator = object : MakeupMenuItem.StateProvider {
        override fun isExpandable() = false
        override fun isTryEnabled() = false
    })

    /**
     * Same drawable and label as the edit variant; the two differ only by panel type.
     */
    fun createImageToVideoBeautifyItem() = MakeupItemData(
        R.drawable.btn_image2video,
        R.string.image_to_video_tile_title,
        panelType = PanelType.IMAGE_TO_VIDEO_BEAUTIFY,
        isTinted = false,
        indicator = object : MakeupMenuItem.StateProvider {
        override fun isExpandable() = false
        override fun isTryEnabled() = false
    })

    /**
     * Differs from the beautify variant only in its panel type, IMAGE_TO_VIDEO_EDIT.
     */
    fun createImageToVideoEditItem() = MakeupItemData(
        R.drawable.btn_image2video,
        R.string.image_to_video_tile_title,
        panelType = PanelType.IMAGE_TO_VIDEO_EDIT,
        isTinted = false,
        indicator = object : MakeupMenuItem.StateProvider {
        override fun isExpandable() = false
        override fun isTryEnabled() = false
    })

    /**
     * isTryEnabled delegates to LipPlumperFeature.isTrialExhausted() on each query.
     */
    fun createLipPlumperItem() = MakeupItemData(
        R.drawable.feature_icon_lip_plumper_n,
        R.string.beautifier_lip_plumper,
        makeupMode = MakeupMode.MOUTH,
        beautyMode = BeautyMode.LIP_PLUMPER,
        panelType = PanelType.LIP_PLUMPER,
        indicator = object : MakeupMenuItem.StateProvider {
        override fun isExpandable() = false
        override fun isTryEnabled() = LipPlumperFeature.isTrialExhausted()
    })

    /**
     * Panel type LIP_RESHAPE maps to BeautyMode.LIP_SIZE.
     */
    fun createLipReshapeItem() = MakeupItemData(
            R.drawable.btn_lip_reshape_n,
            R.string.beautifier_lip_reshape,
            makeupMode = MakeupMode.MOUTH,
            beautyMode = BeautyMode.LIP_SIZE,
            panelType = PanelType.LIP_RESHAPE)

    /**
     * Placed after LIP_RESHAPE in the mouth group and first in lookPanelTypes.
     */
    fun createLipStickItem() = MakeupItemData(
            R.drawable.btn_gp_lip_n,
            R.string.beautifier_lip_stick,
            makeupMode = MakeupMode.MOUTH,
            beautyMode = BeautyMode.LIP_STICK,
            panelType = PanelType.LIP_STICK)

    /**
     * Has a makeup mode but no beauty mode. createAllItems places it just after the optional
     * PREMIUM entry.
     */
    fun createLookItem() = MakeupItemData(
            R.drawable.btn_looks_n,
            R.string.makeup_mode_looks,
            makeupMode = MakeupMode.LOOKS,
            panelType = PanelType.LOOK)

    /**
     * No modes. It shows up in retouchPanelTypes right after RETOUCH.
     */
    fun createMakeupItem() = MakeupItemData(
            R.drawable.btn_makeup,
            R.string.bottomToolBarItem_makeup,
            panelType = PanelType.MAKEUP)

    /**
     * Mouth group header: same shape as the eye header, with Operation.MOUTH and no indicator.
     */
    fun createMouthGroupItem() = MakeupItemData(
            R.drawable.btn_gp_lip_n,
            R.string.makeup_mode_mouth,
            makeupMode = MakeupMode.MOUTH,
            operation = YMKSavingPageEvent.Operation.MOUTH,
            groupItemClickListener = listenerRef.get())

    /**
     * Accessory entry with MakeupMode.ACCESSORY.
     */
    fun createNecklaceItem() = MakeupItemData(
            R.drawable.btn_gp_necklace_gn,
            R.string.accessories_necklace,
            makeupMode = MakeupMode.ACCESSORY,
            beautyMode = BeautyMode.NECKLACE,
            panelType = PanelType.NECKLACE)

    /**
     * No modes. isTryEnabled asks PhotoRepairUtils.isPhotoRepairTrialExhausted() at query time.
     */
    fun createPhotoRepairItem() = MakeupItemData(
        R.drawable.fr_photo_repair,
        R.string.photo_repair_feature_room_title,
        panelType = PanelType.PHOTO_REPAIR,
        indicator = object : MakeupMenuItem.StateProvider {
        override fun isExpandable() = false
        override fun isTryEnabled() = PhotoRepairUtils.isPhotoRepairTrialExhausted()
    })

    /**
     * isTryEnabled follows PoreRemovalFeature.isTrialExhausted() on each query. The face group
     * omits this entry on isYmk4b builds.
     */
    fun createPoreRemovalItem() = MakeupItemData(
            R.drawable.btn_gp_fr_pores_n,
            R.string.beautifier_pore_removal,
            makeupMode = MakeupMode.FACE,
            beautyMode = BeautyMode.PORE_REMOVAL,
            panelType = PanelType.PORE_REMOVAL,
            indicator = object : MakeupMenuItem.StateProvider {
            override fun isExpandable() = false
            override fun isTryEnabled() = PoreRemovalFeature.isTrialExhausted()
        })

    /**
     * Serves as both the PREMIUM registry entry and the fallback for unregistered types. The
     * fallback calls this factory anew each time, so it gets a new data object, not the shared
     * registry instance.
     */
    fun createPremiumItem() = MakeupItemData(
        R.drawable.btn_top_premium_n,
        R.string.extra_download_premium_button_text,
        panelType = PanelType.PREMIUM
    )

    /**
     * The only entry here that passes isTinted = true explicitly.
     */
    fun createRedEyeItem() = MakeupItemData(
            R.drawable.image_selector_eye_red_eye,
            R.string.beautifier_red_eye,
            makeupMode = MakeupMode.EYE,
            beautyMode = BeautyMode.RED_EYE_REMOVAL,
            panelType = PanelType.RED_EYE_REMOVAL,
            isTinted = true)

    /**
     * Constant indicator (false, true). The face group omits this entry on isYmk4b builds.
     */
    fun createRednessItem() = MakeupItemData(
            R.drawable.btn_gp_fr_redness_n,
            R.string.beautifier_redness,
            makeupMode = MakeupMode.FACE,
            beautyMode = BeautyMode.REDNESS_REMOVAL,
            panelType = PanelType.REDNESS_REMOVAL,
            indicator = object : MakeupMenuItem.StateProvider {
            override fun isExpandable() = false
            override fun isTryEnabled() = true
        })

    /**
     * Only an icon, label and panel type.
     */
    fun createReshapeItem(): MakeupItemData = MakeupItemData(
            R.drawable.btn_reshape,
            R.string.bottomToolBarItem_reshape,
            panelType = PanelType.RESHAPE)

    /**
     * First in retouchPanelTypes, with a constant false indicator.
     */
    fun createRetouchItem(): MakeupItemData = MakeupItemData(
            R.drawable.btn_retouch,
            R.string.bottomToolBarItem_retouch,
            panelType = PanelType.RETOUCH,
            indicator = object : MakeupMenuItem.StateProvider {
            override fun isExpandable() = false
            override fun isTryEnabled() = false
        })

    /**
     * isTryEnabled returns FeatureFlags.isRemovalEnabled() on each query. The top-level entry is
     * also gated by the object-removal memory flag.
     */
    fun createRemovalItem() = MakeupItemData(
            R.drawable.btn_objremoval_n,
            R.string.makeup_mode_removal,
            makeupMode = MakeupMode.OBJECT_REMOVAL,
            beautyMode = BeautyMode.OBJECT_REMOVAL,
            panelType = PanelType.REMOVAL,
            indicator = object : MakeupMenuItem.StateProvider {
            override fun isExpandable() = false
            override fun isTryEnabled() = FeatureFlags.isRemovalEnabled()
        })

    /**
     * isTryEnabled delegates to ShineFeature.isTrialExhausted(), so its state follows that helper
     * as it changes.
     */
    fun createShineRemovalItem() = MakeupItemData(
            R.drawable.btn_gp__fr_shine_gn,
            R.string.beautifier_oil_removal,
            makeupMode = MakeupMode.FACE,
            beautyMode = BeautyMode.SHINE_REMOVAL,
            panelType = PanelType.SHINE_REMOVAL,
            indicator = object : MakeupMenuItem.StateProvider {
            override fun isExpandable() = false
            override fun isTryEnabled() = ShineFeature.isTrialExhausted()
        })

    /**
     * Face sub-item with no indicator; it also opens skinPanelTypes.
     */
    fun createSkinSmootherItem(): MakeupItemData = MakeupItemData(
            R.drawable.btn_fr_smoothener_gn,
            R.string.beautifier_skin_smoothen,
            makeupMode = MakeupMode.FACE,
            beautyMode = BeautyMode.SKIN_SMOOTHER,
            panelType = PanelType.SKIN_SMOOTHER)

    /**
     * Uses the same drawable as the face group header.
     */
    fun createSkinTonerItem() = MakeupItemData(
            R.drawable.btn_gp_face_n,
            R.string.beautifier_skin_whiten,
            makeupMode = MakeupMode.FACE,
            beautyMode = BeautyMode.SKIN_TONER,
            panelType = PanelType.SKIN_TONER)

    /**
     * isTryEnabled follows SlimFeature.isTrialExhausted() on each query.
     */
    fun createSlimItem() = MakeupItemData(
            R.drawable.btn_feature_bodyshaper_n,
            R.string.beautifier_slim,
            makeupMode = MakeupMode.SLIM,
            beautyMode = BeautyMode.SLIM,
            panelType = PanelType.SLIM,
            indicator = object : MakeupMenuItem.StateProvider {
            override fun isExpandable() = false
            override fun isTryEnabled() = SlimFeature.isTrialExhausted()
        })

    /**
     * Constant indicator (false, true). The mouth group omits this entry on isYmk4b builds.
     */
    fun createSmileItem() = MakeupItemData(
            R.drawable.btn_gp_smile_gn,
            R.string.beautifier_smile,
            makeupMode = MakeupMode.MOUTH,
            beautyMode = BeautyMode.SMILE,
            panelType = PanelType.SMILE,
            indicator = object : MakeupMenuItem.StateProvider {
            override fun isExpandable() = false
            override fun isTryEnabled() = true
        })

    /**
     * isTryEnabled returns BasePanel.isEnabled(), evaluated at query time.
     */
    fun createTallerItem() = MakeupItemData(
            R.drawable.btn_feature_taller,
            R.string.beautifier_taller,
            makeupMode = MakeupMode.TALLER,
            beautyMode = BeautyMode.TALLER,
            panelType = PanelType.TALLER,
            indicator = object : MakeupMenuItem.StateProvider {
            override fun isExpandable() = false
            override fun isTryEnabled() = BasePanel.isEnabled()
        })

    /**
     * Tinting off; isTryEnabled delegates to TeethWhitenerFeature.isTrialExhausted().
     */
    fun createTeethWhitenerItem() = MakeupItemData(
            R.drawable.image_selector_mouse_teeth,
            R.string.beautifier_teeth_whitener,
            makeupMode = MakeupMode.MOUTH,
            beautyMode = BeautyMode.TEETH_WHITENER,
            panelType = PanelType.TEETH_WHITENER,
            isTinted = false,
            indicator = object : MakeupMenuItem.StateProvider {
            override fun isExpandable() = false
            override fun isTryEnabled() = TeethWhitenerFeature.isTrialExhausted()
        })

    /**
     * Constant indicator (false, true). The face group omits this entry on isYmk4b builds.
     */
    fun createUnevenSkintoneItem() = MakeupItemData(
            R.drawable.btn_gp_fr_uneven_n,
            R.string.skin_care_detect_detail_spot,
            makeupMode = MakeupMode.FACE,
            beautyMode = BeautyMode.UNEVEN_SKINTONE,
            panelType = PanelType.UNEVEN_SKINTONE,
            indicator = object : MakeupMenuItem.StateProvider {
            override fun isExpandable() = false
            override fun isTryEnabled() = true
        })

    /**
     * Both indicator answers are fixed false. It shares MakeupMode.WIG with the hair-dye entry.
     */
    fun createWigItem() = MakeupItemData(
            R.drawable.btn_gp_hairstyle_gn,
            R.string.beautifier_hair_style,
            makeupMode = MakeupMode.WIG,
            beautyMode = BeautyMode.WIG,
            panelType = PanelType.WIG,
            indicator = object : MakeupMenuItem.StateProvider {
            override fun isExpandable() = false
            override fun isTryEnabled() = false
        })

    /**
     * isTryEnabled reads WrinkleRemovalFeature.isTrialExhausted() on each query.
     */
    fun createWrinkleItem() = MakeupItemData(
            R.drawable.btn_wrinkle_n,
            R.string.beautifier_wrinkle,
            makeupMode = MakeupMode.FACE,
            beautyMode = BeautyMode.WRINKLE_REMOVAL,
            panelType = PanelType.WRINKLE,
            indicator = object : MakeupMenuItem.StateProvider {
            override fun isExpandable() = false
            override fun isTryEnabled() = WrinkleRemovalFeature.isTrialExhausted()
        })

    /**
     * One of the five showAd entries that follow the divider. This one and YCE also turn tinting
     * off.
     */
    fun createYcaItem(): MakeupItemData = MakeupItemData(
            R.drawable.btn_yca,
            R.string.launcher_text_to_image,
            panelType = PanelType.YCA,
            showAd = true,
            isTinted = false)

    /**
     * showAd with tinting off. createAllItems places it first after the divider.
     */
    fun createYceItem() = MakeupItemData(
            R.drawable.btn_yce,
            R.string.launcher_yce,
            panelType = PanelType.YCE,
            showAd = true,
            isTinted = false)

    /**
     * showAd set without an isTinted argument, like sticker and YCV.
     */
    fun createYcpFrameItem() = MakeupItemData(
            R.drawable.btn_bottom_frames,
            R.string.frame,
            panelType = PanelType.YCP_FRAME,
            showAd = true)

    /**
     * showAd entry placed just before YCP_FRAME, the last top-level entry.
     */
    fun createYcpStickerItem() = MakeupItemData(
            R.drawable.btn_bottom_stickers,
            R.string.sticker,
            panelType = PanelType.YCP_STICKER,
            showAd = true)

    /**
     * showAd entry with no modes and no indicator, placed between YCA and the sticker entry.
     */
    fun createYcvItem() = MakeupItemData(
            R.drawable.btn_top_ycv,
            R.string.launcher_ycv,
            panelType = PanelType.YCV,
            showAd = true)
}
