/*
 * Answers the Flutter launcher AI panel's host calls on Android in two ways: it reports
 * environment values the panel configures itself with, and it turns a tapped tile into a native
 * navigation. getEnvParam gathers region, review, build, memory and OS checks into one config
 * object, and computeFlags supplies its concurrent video limit. A tap goes through handleTileTap,
 * which looks up a telemetry tile with toTileType, sends a click event when there is one and marks
 * the apply source as launcher. It then calls dispatchTile to start the matching screen from the
 * held activity. The item type numbers in toTileType and dispatchTile are shared and must stay in
 * step.
 */
package com.torletro.youcammakeup.flutter

import android.app.Activity
import android.content.Intent
import android.os.Build
import androidx.annotation.VisibleForTesting
import app.multilayer.IntentLauncher
import com.torletro.youcammakeup.activity.aiActivities.PhotoRepairIntroActivity
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent
import com.torletro.youcammakeup.clflurry.YMKLauncherAiToolsPanelEvent
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.ActionUrlHelper
import com.torletro.youcammakeup.utility.LauncherUtility
import com.torletro.youcammakeup.utility.LowMemoryRestriction
import com.torletro.youcammakeup.utility.MagicAvatarHelper
import com.torletro.youcammakeup.utility.VersionUtils
import com.torletro.youperfect.utility.CommonUtils
import com.pf.common.utility.Log
import com.pf.ymk.model.ResourceSuffix

/**
 * Host-side implementation of the launcher AI panel Pigeon API.
 */
class LauncherAiPanelHostApi(
    private val activity: Activity,
    private val entrySource: String = "launcher_tile"
) : PigeonLauncherAIPanel.PigeonLauncherAIPanelSetup {

    /**
     * Every value is read fresh on each call, so a change in memory restriction or review state
     * shows up the next time the panel asks.
     */
    override fun getEnvParam(): PigeonLauncherAIPanel.LauncherAIPanelConfig {
        return PigeonLauncherAIPanel.LauncherAIPanelConfig.Builder()
            .setIsAsianUser(ResourceSuffix.getSuffix().equals("Yellow", ignoreCase = true))
            .setIsAppReviewing(VersionUtils.shouldShowUpdate())
            .setShowTitle(true)
            .setApp(if (CommonUtils.isBetaBuild()) "ymk_en" else "ymk")
            .setAppVersion(Value.getAppVersion())
            .setEntrySource(entrySource)
            .setPlatform("android")
            .setIsLowMemoryDevice(LowMemoryRestriction.isLowRam3Gb())
            .setDisableObjectRemoval(LowMemoryRestriction.isObjectRemovalRestricted())
            .setMaxConcurrentVideos(computeFlags())
            .build()
    }

    /**
     * Returns 0 when [LowMemoryRestriction.isLowRam3Gb] holds or on Android 12 and below,
     * 2 when [LowMemoryRestriction.isLowRam6Gb] holds, and -1 otherwise.
     */
    fun computeFlags(): Long {
        // Build.VERSION_CODES.S is API 31, so any device on API 31 or lower gets 0 whatever its
        // RAM. The 3 GB check also yields 0 on newer releases. Example: API 33 with isLowRam3Gb
        // false and isLowRam6Gb true returns 2.
        if (LowMemoryRestriction.isLowRam3Gb() || Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
            return 0L
        }
        // Reached only on API 32 or higher without the 3 GB restriction, so -1 means neither
        // low-RAM check held.
        return if (LowMemoryRestriction.isLowRam6Gb()) {
            2L
        } else {
            -1L
        }
    }

    /**
     * Forwards unchanged, so this public entry logs, records and dispatches exactly as the Pigeon
     * call does.
     */
    fun onTileTapped(itemType: Long, tabType: Long) {
        handleTileTap(itemType, tabType)
    }

    override fun handleTileTap(itemType: Long, tabType: Long) {
        Log.debug(TAG, "handleTileTap itemType=$itemType tabType=$tabType")
        // toInt keeps only the low 32 bits, so a Long outside Int range lands on another number;
        // for example, 4294967296 becomes 0.
        val itemTypeInt = itemType.toInt()

        // Items without a tile type send no click event but still go on to dispatch.
        toTileType(itemTypeInt)?.let { tileType ->
            YMKLauncherAiToolsPanelEvent.Builder()
                .setOperation(YMKLauncherAiToolsPanelEvent.Operation.CLICK_TILE)
                .setTileType(tileType)
                .send()
        }

        // The source is set before dispatch and for every item type, including numbers that
        // dispatchTile only logs.
        YMKApplyBaseEvent.setSource(YMKApplyBaseEvent.Source.LAUNCHER)

        // A failing tile dispatch is logged instead of propagating to the caller.
        try {
            dispatchTile(itemTypeInt)
        } catch (t: Throwable) {
            Log.errorWithThrowable(
                TAG,
                "handleTileTap dispatch failed for itemType=$itemType tabType=$tabType",
                t
            )
        }
    }

    @VisibleForTesting
    fun dispatchTile(itemType: Int) {
        // Most branches pass launcher_tile as the entry source where the callee takes one. The
        // numbers 4, 5, 6, 14 and 28 have no branch, so they fall to else and open nothing.
        when (itemType) {
            // Items 0 and 11 both open the magic avatar flow and differ only in page type: avatar
            // here, portrait for 11.
            0 -> IntentLauncher.startMagicAvatarDefault(
                activity,
                MagicAvatarHelper.AiAvatarEntrySource.launcher_tile,
                MagicAvatarHelper.AvatarPageTypeNumber.avatar
            )
            1 -> IntentLauncher.startHairStylePickerDefault(
                activity,
                AIHelper.EntrySource.launcher_tile
            )
            2 -> IntentLauncher.startAiFashionDefault(
                activity,
                MagicAvatarHelper.AiAvatarEntrySource.launcher_tile
            )
            3 -> ActionUrlHelper.startActivityByActionUrl(
                "ymk://action/pickphoto/ai_style",
                activity,
                Intent(),
                false
            )
            // Item 7 opens the edit view library with no entry source; its telemetry tile is
            // AI_AGING.
            7 -> IntentLauncher.startEditViewLibrary(activity)
            8 -> {
                // When Flutter features are restricted, enhance opens through
                // ActionUrlHelper.openAiEnhance; otherwise it goes through a deep link via
                // LauncherUtility.
                if (LowMemoryRestriction.isFlutterFeatureRestricted()) {
                    ActionUrlHelper.openAiEnhance(activity)
                } else {
                    LauncherUtility.launchDeepLink(activity, "ymk://action/pickphoto/aiEnhance")
                }
            }
            9 -> IntentLauncher.startAiHeadshotDefault(
                activity,
                MagicAvatarHelper.AiAvatarEntrySource.launcher_tile
            )
            10 -> IntentLauncher.startAiStudioDefault(
                activity,
                MagicAvatarHelper.AiAvatarEntrySource.launcher_tile
            )
            11 -> IntentLauncher.startMagicAvatarDefault(
                activity,
                MagicAvatarHelper.AiAvatarEntrySource.launcher_tile,
                MagicAvatarHelper.AvatarPageTypeNumber.portrait
            )
            12 -> IntentLauncher.startAiTransferPicker(activity, AIHelper.EntrySource.launcher_tile, null)
            13 -> ActionUrlHelper.startActivityByActionUrl(
                "ymk://action/face_swap?ENTRY_SOURCE=launcher_tile",
                activity,
                Intent(),
                false
            )
            15 -> ActionUrlHelper.startActivityByActionUrl(
                "ymk://action/pickphoto/aiLighting",
                activity,
                Intent(),
                false
            )
            16 -> ActionUrlHelper.startActivityByActionUrl(
                "ymk://action/pickphoto/object_removal",
                activity,
                Intent(),
                false
            )
            17 -> ActionUrlHelper.startActivityByActionUrl(
                "ymk://action/pickphoto/aiExpansion",
                activity,
                Intent(),
                false
            )
            18 -> ActionUrlHelper.startActivityByActionUrl(
                "ymk://action/aiRetake",
                activity,
                Intent(),
                false
            )
            19 -> ActionUrlHelper.startActivityByActionUrl(
                "ymk://action/pickphoto/aiExpression",
                activity,
                Intent(),
                false
            )
            20 -> ActionUrlHelper.startActivityByActionUrl(
                "ymk://action/imageToVideo?ENTRY_SOURCE=launcher_tile",
                activity,
                Intent(),
                false
            )
            // Items 21 and 27 open the same wardrobe picker and, in toTileType, share the AI_CLOTH
            // tile.
            21, 27 -> IntentLauncher.startWardrobePickerWithDeeplink(
                activity,
                "ymk://action/pickphoto/wardrobe?type=wardrobe"
            )

            22 -> {
                IntentLauncher.startVideoEnhanceDefault(
                    activity,
                    AIHelper.EntrySource.launcher_tile,
                    null,
                    null,
                    YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch
                )
                // This is the only branch that finishes the host activity after starting its
                // screen, so backing out of video enhance does not return to this activity.
                activity.finish()
            }
            23 -> IntentLauncher.startBeautyAgentWithoutParams(
                activity,
                AIHelper.EntrySource.launcher_tile,
                null,
                null,
                YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch
            )
            24 -> {
                // The intro activity is shown while shouldShowIntro holds; otherwise the photo
                // repair picker opens directly by action URL.
                if (PhotoRepairIntroActivity.shouldShowIntro()) {
                    activity.startActivity(
                        Intent(
                            activity,
                            PhotoRepairIntroActivity::class.java
                        )
                    )
                } else {
                    ActionUrlHelper.startActivityByActionUrl(
                        "ymk://action/pickphoto/photo_repair",
                        activity,
                        Intent(),
                        false
                    )
                }
            }
            // Items 25 and 26 open the same text-to-image screen and differ only in the tab query:
            // t2i here, i2i for 26.
            25 -> IntentLauncher.startTextToImageDefault(
                activity,
                AIHelper.EntrySource.launcher_tile,
                null,
                "ymk://action/pickphoto/textToImage?tab=t2i",
                YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch
            )
            26 -> IntentLauncher.startTextToImageDefault(
                activity,
                AIHelper.EntrySource.launcher_tile,
                null,
                "ymk://action/pickphoto/textToImage?tab=i2i",
                YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch
            )
            29 -> ActionUrlHelper.startActivityByActionUrl(
                "ymk://action/aiGroupPhoto?ENTRY_SOURCE=launcher_tile",
                activity,
                Intent(),
                false
            )
            else -> Log.warn(
                TAG,
                "No Android dispatch for AIPanelItemType ordinal $itemType"
            )
        }
    }

    companion object {
        private const val TAG = "LauncherAIPanelHostApi"

        /**
         * Maps a panel item type to its telemetry tile type, or null when the item has none.
         */
        @VisibleForTesting
        fun toTileType(itemType: Int): YMKLauncherAiToolsPanelEvent.TileType? = when (itemType) {
            // Each number here mirrors a dispatchTile branch. A tile added in only one place
            // either sends no click event or only logs a warning when tapped.
            0 -> YMKLauncherAiToolsPanelEvent.TileType.AVATAR
            1 -> YMKLauncherAiToolsPanelEvent.TileType.AI_HAIRSTYLE
            2 -> YMKLauncherAiToolsPanelEvent.TileType.FASHION
            3 -> YMKLauncherAiToolsPanelEvent.TileType.AI_STYLE
            7 -> YMKLauncherAiToolsPanelEvent.TileType.AI_AGING
            8 -> YMKLauncherAiToolsPanelEvent.TileType.AI_ENHANCE
            9 -> YMKLauncherAiToolsPanelEvent.TileType.HEADSHOT
            10 -> YMKLauncherAiToolsPanelEvent.TileType.STUDIO
            11 -> YMKLauncherAiToolsPanelEvent.TileType.PRO_AVATAR
            12 -> YMKLauncherAiToolsPanelEvent.TileType.TRANSFER
            13 -> YMKLauncherAiToolsPanelEvent.TileType.FACE_SWAP
            15 -> YMKLauncherAiToolsPanelEvent.TileType.AI_LIGHTING
            16 -> YMKLauncherAiToolsPanelEvent.TileType.REMOVAL
            17 -> YMKLauncherAiToolsPanelEvent.TileType.EXPANSION
            18 -> YMKLauncherAiToolsPanelEvent.TileType.AI_RETAKE
            19 -> YMKLauncherAiToolsPanelEvent.TileType.EXPRESSION
            20 -> YMKLauncherAiToolsPanelEvent.TileType.IMAGE_TO_VIDEO
            21, 27 -> YMKLauncherAiToolsPanelEvent.TileType.AI_CLOTH
            22 -> YMKLauncherAiToolsPanelEvent.TileType.VIDEO_ENHANCE
            23 -> YMKLauncherAiToolsPanelEvent.TileType.BEAUTY_AGENT
            24 -> YMKLauncherAiToolsPanelEvent.TileType.PHOTO_REPAIR
            25 -> YMKLauncherAiToolsPanelEvent.TileType.TEXT_TO_IMAGE
            26 -> YMKLauncherAiToolsPanelEvent.TileType.IMAGE_TO_IMAGE
            29 -> YMKLauncherAiToolsPanelEvent.TileType.AI_GROUP_PHOTO
            else -> null
        }
    }
}
