/*
 * Holds the launcher screen's state as LiveData: network status, login state, the premium, setting
 * and discount buttons, content lists and a discount countdown. The content lists are LiveData
 * wrapping LiveData, so readers unwrap twice (value?.value) before finding an item by id or guid.
 * Click and show tracking turn a list index into a 1-based position and pass it, with the item's
 * status LiveData, to launcherMinerix on viewModelScope. The countdown timer drives
 * discountVisibility, and a forever observer registered in init turns each change into the setting
 * badge's visibility. calculateOverlap measures which launcher sections lie inside a given view
 * and logs show events for their visible items, and a state flag stops a second pass in the same
 * mode while one is running.
 */
package com.torletro.youcammakeup.ui.launcher

import android.app.Application
import android.graphics.Rect
import android.os.CountDownTimer
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.torletro.beautycircle.BcLib
import com.torletro.beautycircle.utility.AccountManager
import com.torletro.youcammakeup.domain.launcher.LauncherViewItem
import com.torletro.youcammakeup.repository.bc.DefaultBCRepository
import com.torletro.youcammakeup.repository.nonbc.LauncherLookRepository
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.DataResult
import com.torletro.youcammakeup.utility.LocaleUtils
import com.torletro.youcammakeup.utility.LowMemoryRestriction
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.select
import com.torletro.youperfect.utility.CommonUtils
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.common.utility.Log
import com.pf.common.utility.ResourceUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import launcher.LauncherBannerItem
import launcher.LauncherItemHolder
import launcher.LauncherItemHolder.LinearLayoutHolder
import launcher.LauncherItemHolder.VisibleRangeHolder
import launcher.LauncherLookItem
import launcher.LauncherSocialKitItem
import launcher.LauncherTopButton
import launcher.buttons
import java.time.Instant
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.concurrent.TimeUnit

/**
 * The two repositories supply the content lists, launcherMinerix receives every tracking call, and
 * app is only handed to AndroidViewModel.
 */
class LauncherViewModel(
    private val bcRepository: DefaultBCRepository,
    private val launcherLookRepository: LauncherLookRepository,
    val launcherMinerix: LauncherMinerixTracker,
    app: Application
) : AndroidViewModel(app) {
    /**
     * Snapshot taken at construction; updateNetworkStatus compares the current country code and
     * server mode against these two fields and overwrites them when either differs.
     */
    private var countryCode = LocaleUtils.getCountryCodeTestConfigFirst()
    private var serverMode = BcLib.getServerMode()

    /**
     * Stays UNAVAILABLE until updateNetworkStatus is called.
     */
    val networkStatus = MutableLiveData(NetworkStatus.UNAVAILABLE)
    /**
     * Set only by updateDiscountEligibility. It is true when the user has purchased, when the
     * package is not Ymk, or when the store is China.
     */
    val discountEligible = MutableLiveData(false)

    private val spanCount = CommonUtils.isFeatureEnabled().select(View.VISIBLE, View.GONE)

    /**
     * Written on each timer tick once the discount is showing, in HH:MM:SS form.
     */
    val countdownText = MutableLiveData("00:00:00")
    /**
     * Recomputed by computeBadgeVisibility on every discountVisibility change, through the
     * observer added in init.
     */
    val settingBadgeVisibility = MutableLiveData(View.GONE)
    val discountVisibility = MutableLiveData(View.GONE)

    /**
     * The liveData builder runs only while the LiveData has an active observer. Until then
     * lookItems.value is null, and trackAllItems and calculateOverlap skip looks.
     */
    val lookItems: LiveData<LiveData<List<LauncherLookItem>>> = liveData {
        // Always takes the empty-list path
        val isLowMemory = LowMemoryRestriction.isNewLauncherLooksRestricted() || true
        if (isLowMemory) {
            emit(MutableLiveData<List<LauncherLookItem>>(ArrayList()))
            return@liveData
        }
        emit(launcherLookRepository.getLauncherLooks())
    }

    val premiumButton = MutableLiveData<LauncherTopButton>()

    /** The first top section shows the premium button, so it is as visible as that button. */
    val firstSectionVisibility: LiveData<Int> = premiumButton.map { it.visibility }
    /**
     * Fixed entry 1 of buttons; init posts entry 0 to premiumButton and entry 2 to settingButton.
     */
    val discountButtonItem: LauncherTopButton = buttons[1]
    val settingButton = MutableLiveData<LauncherTopButton>()
    /**
     * In this class it is replaced only by clearLookGroups. trackAllItems and the
     * VisibleRangeHolder branch of calculateOverlap read it.
     */
    private val _lookGroups = MutableLiveData<List<LauncherSocialKitItem>>(emptyList())
    val lookGroups: LiveData<List<LauncherSocialKitItem>>
        get() = _lookGroups

    val retouchItems: LiveData<LiveData<List<LauncherBannerItem>>> = liveData {
        // Always takes the empty-list path
        val isLowMemory = LowMemoryRestriction.isNewLauncherRetouchRestricted() || true
        if (isLowMemory) {
            emit(MutableLiveData<List<LauncherBannerItem>>(ArrayList()))
            return@liveData
        }
        emit(bcRepository.getRetouch())
    }
    val featuredItems: LiveData<LiveData<List<LauncherBannerItem>>> = liveData {
        // Always takes the empty-list path
        val isLowMemory = LowMemoryRestriction.isNewLauncherFeaturedRestricted() || true
        if (isLowMemory) {
            emit(MutableLiveData<List<LauncherBannerItem>>(ArrayList()))
            return@liveData
        }
        emit(bcRepository.getFeatured())
    }

    /**
     * Snapshot at construction; refreshLoginAccountStatus re-reads the account and posts the
     * result.
     */
    val loggedIn = MutableLiveData(AccountManager.getAccount() != null)

    /**
     * startCountdownTimer cancels the previous timer before storing a new one, so only the latest
     * timer keeps ticking.
     */
    private var discountTimer: CountDownTimer? = null

    private var scrolled = false
    var overlapPending = false

    /**
     * A MessageResult means a pass in that mode is running, and a SuccessResult means it has
     * finished. Keeping one field per mode lets a focus pass and a plain pass run side by side.
     */
    private val focusOverlapState = MutableLiveData<DataResult<Boolean>>()
    private val overlapState = MutableLiveData<DataResult<Boolean>>()

    /**
     * The forever observer must be registered before anything changes discountVisibility, so that
     * the badge follows every change. Posting the premium button also feeds
     * firstSectionVisibility.
     */
    init {
        observeDiscountForever()
        viewModelScope.launch { premiumButton.postValue(buttons[0]) }
        viewModelScope.launch { settingButton.postValue(buttons[2]) }
    }

    /**
     * An inner class, so it can write countdownText and discountVisibility directly. When
     * isDirectlyShow is false, ticks do nothing until the remaining time drops to
     * showDiscountCountDownPeriod. With a period of 2 days, a tick at 3 days left returns early
     * and a tick at 47 hours left shows the discount.
     */
    inner class DiscountCountDownTimer(
        time: Long,
        private val isDirectlyShow: Boolean,
        private val showDiscountCountDownPeriod: Long,
        interval: Long
    ) : CountDownTimer(time, interval) {
        private var discountShown = false

        override fun onTick(millisUntilFinished: Long) {
            if (!isDirectlyShow) {
                if (showDiscountCountDownPeriod < millisUntilFinished) {
                    return
                }
            }
            if (!discountShown) discountShown = true
            showDiscount()

            // For 3,723,000 ms the hours are 1, the minutes are 62 % 60 = 2 and the seconds are
            // 3723 % 60 = 3, giving "01:02:03". Hours are not wrapped, so 50 hours prints as
            // "50:...".
            val d = String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60
            )
            countdownText.value = d
        }

        /**
         * Only visibility is reset; countdownText keeps its last ticked value.
         */
        override fun onFinish() {
            hideDiscount()
        }
    }

    /**
     * The badge shows only on a Play Store Ymk build with no purchase, and only while the discount
     * is not visible. A null discountVisibility counts as not visible.
     */
    private fun computeBadgeVisibility(): Int {
        val shouldShowBadge = run {
            if (!CommonUtils.isPlayStoreBuild() || !PackageUtils.isYmk() || IAPInfo.getInstance().hasPurchased()) false
            else discountVisibility.value == null || discountVisibility.value != View.VISIBLE
        }
        return shouldShowBadge.select(View.VISIBLE, View.GONE)
    }

    /**
     * Campaigns of 3 days or less show the discount at once. Longer ones wait until local midnight
     * two days before endDate. With endDate at 15:00 on day 10, the threshold is 00:00 on day 8,
     * so the show period is 2 days 15 hours. If nowDate is at or past endDate, the remaining time
     * is not positive and CountDownTimer finishes at once, which hides the discount.
     */
    fun startDiscountCountdown(startDate: Long, endDate: Long, nowDate: Long) {
        val duration = endDate - startDate
        val isDirectlyShow = duration <= TimeUnit.DAYS.toMillis(3)
        val twoDayBeforeStartDiscount =
            Instant.ofEpochMilli(endDate).minus(2, ChronoUnit.DAYS).atZone(ZoneId.systemDefault()).toLocalDate()
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val remainDiscountPeriod = endDate - nowDate
        startCountdownTimer(remainDiscountPeriod, isDirectlyShow, endDate - twoDayBeforeStartDiscount)
    }

    private fun hideDiscount() {
        discountVisibility.value = View.GONE
    }

    /**
     * Assigning a new empty list notifies observers even when the old list was already empty.
     */
    fun clearLookGroups() {
        _lookGroups.value = ArrayList()
    }

    fun refreshBcData() {
        viewModelScope.launch { bcRepository.refreshLauncherADUnit() }
    }

    /**
     * Uses the same restriction check that gates lookItems, so no refresh is started when looks
     * are restricted.
     */
    fun refreshLauncherLookData() {
        if (LowMemoryRestriction.isNewLauncherLooksRestricted()) {
            return
        }
        viewModelScope.launch { launcherLookRepository.refreshLauncherLooks() }
    }

    fun refreshLoginAccountStatus() {
        viewModelScope.launch { loggedIn.postValue(AccountManager.getAccount() != null) }
    }

    fun updateSettingBadge() {
        settingBadgeVisibility.value = computeBadgeVisibility()
    }

    /**
     * Removes only this owner's observers; the forever observer from init stays attached.
     */
    fun observeDiscountVisibility(lifecycleOwner: LifecycleOwner) {
        discountVisibility.removeObservers(lifecycleOwner)
    }

    /**
     * Passes a single status LiveData to launcherMinerix.resetStatus.
     */
    fun trackMinerixStatus(minerixStatus: MutableLiveData<LauncherCounltyStatus>) {
        launcherMinerix.resetStatus(minerixStatus)
    }

    /**
     * Resets the click and show status of every item in the four lists. A list whose LiveData
     * (outer or inner) holds no value is skipped.
     */
    fun trackAllItems() {
        lookGroups.value?.let {
            it.forEach { socialKitItem ->
                trackMinerixStatus(socialKitItem.minerixClickEvent)
                trackMinerixStatus(socialKitItem.minerixShowEvent)
            }
        }

        featuredItems.value?.value?.let {
            it.forEach { featuredItem ->
                trackMinerixStatus(featuredItem.minerixClickEvent)
                trackMinerixStatus(featuredItem.minerixShowEvent)
            }
        }

        retouchItems.value?.value?.let {
            it.forEach { retouchItem ->
                trackMinerixStatus(retouchItem.minerixClickEvent)
                trackMinerixStatus(retouchItem.minerixShowEvent)
            }
        }

        lookItems.value?.value?.let {
            it.forEach { lookItem ->
                trackMinerixStatus(lookItem.minerixClickEvent)
                trackMinerixStatus(lookItem.minerixShowEvent)
            }
        }
    }

    /**
     * Runs on viewModelScope, so callers return at once. The status LiveData goes along with the
     * event, so the tracker can check and update it per item.
     */
    private fun sendMinerixStatusEvent(
        minerixStatus: MutableLiveData<LauncherCounltyStatus>,
        eventName: String,
        properties: HashMap<String, String>
    ) {
        viewModelScope.launch { launcherMinerix.sendEventIfNew(minerixStatus, eventName, properties) }
    }

    fun sendLauncherEvent(it: LauncherMinerixEvent, properties: HashMap<String, String>) {
        viewModelScope.launch { launcherMinerix.trackEvent(it, properties) }
    }

    /**
     * Finds the position by the first item with a matching id in the current list. An item that is
     * not in the list, or a list not yet loaded, sends nothing. A match at index 0 is reported as
     * position "1".
     */
    fun onFeaturedItemClick(item: LauncherBannerItem) {
        val itemList = featuredItems.value?.value ?: return
        val index = itemList.indexOfFirst { it.id == item.id }
        if (index != -1) {
            trackFeaturedEvent(item.minerixClickEvent, index, item.id, operation = "click_tile")
        }
    }

    /**
     * position arrives 0-based and is sent 1-based; operation defaults to "show" for impressions.
     */
    fun trackFeaturedEvent(
        minerixStatus: MutableLiveData<LauncherCounltyStatus>,
        position: Int,
        adUnitItemId: String,
        operation: String = "show"
    ) {
        sendMinerixStatusEvent(
            minerixStatus, "YMK_Launcher_Featured",
            hashMapOf("operation" to operation, "position" to "${position + 1}", "tile_id" to adUnitItemId)
        )
    }

    /**
     * Matches by guid, and clickType is sent as the event's operation.
     */
    fun onLookItemClick(item: LauncherLookItem, clickType: String) {
        val itemList = lookItems.value?.value ?: return
        val index = itemList.indexOfFirst { it.guid == item.guid }
        if (index != -1) {
            trackLookEvent(item.minerixClickEvent, index, item.guid, operation = clickType)
        }
    }

    fun trackLookEvent(
        minerixStatus: MutableLiveData<LauncherCounltyStatus>,
        position: Int,
        guid: String,
        operation: String = "show"
    ) {
        sendMinerixStatusEvent(
            minerixStatus, "YMK_Launcher_Look",
            hashMapOf("operation" to operation, "position" to "${position + 1}", "look_guid" to guid)
        )
    }

    fun onLookSeeAllClick() {
        sendLauncherEvent(LauncherMinerixEvent.LAUNCHER_LOOK_SEE_ALL_CLICK, hashMapOf("operation" to "see_all"))
    }

    /**
     * Same lookup as onFeaturedItemClick, against the retouch list.
     */
    fun onRetouchItemClick(item: LauncherBannerItem) {
        val itemList = retouchItems.value?.value ?: return
        val index = itemList.indexOfFirst { it.id == item.id }
        if (index != -1) {
            trackRetouchEvent(item.minerixClickEvent, index, item.id, operation = "click_tile")
        }
    }

    fun trackRetouchEvent(
        minerixStatus: MutableLiveData<LauncherCounltyStatus>,
        position: Int,
        adUnitItemId: String,
        operation: String = "show"
    ) {
        sendMinerixStatusEvent(
            minerixStatus, "YMK_Launcher_Retouch",
            hashMapOf("operation" to operation, "position" to "${position + 1}", "tile_id" to adUnitItemId)
        )
    }

    /**
     * Unlike the other track methods, it sends no position, only the app name and the operation.
     */
    fun trackYoucamAppsEvent(
        minerixStatus: MutableLiveData<LauncherCounltyStatus>,
        appName: String,
        operation: String = "show"
    ) {
        sendMinerixStatusEvent(
            minerixStatus, "YMK_Launcher_Youcam_Apps",
            hashMapOf("operation" to operation, "app" to appName)
        )
    }

    fun setScrolled(value: Boolean) {
        scrolled = value
    }

    private fun showDiscount() {
        discountVisibility.value = View.VISIBLE
    }

    /**
     * cancelCountdown hides the discount and stops the old timer first, so ticks from an older
     * timer cannot write over the new one. Ticks come every second, and start() returns the timer
     * itself.
     */
    fun startCountdownTimer(time: Long, isDirectlyShow: Boolean, showDiscountCountDownTime: Long) {
        cancelCountdown()
        discountTimer =
            DiscountCountDownTimer(time, isDirectlyShow, showDiscountCountDownTime, TimeUnit.SECONDS.toMillis(1)).start()
    }

    /**
     * Writes only when the value changes, so observers are not notified with the same value again.
     */
    fun updateDiscountEligibility() {
        val eligible = IAPInfo.getInstance().hasPurchased() ||
                !PackageUtils.isYmk() || StoreProvider.CURRENT.isChina
        if (discountEligible.value != eligible) {
            discountEligible.value = eligible
        }
    }

    /**
     * observeForever has no lifecycle, so this observer lasts as long as the view model. It is
     * called straight away with the current GONE value, which sets the badge once at construction.
     */
    private fun observeDiscountForever() {
        discountVisibility.observeForever { updateSettingBadge() }
    }

    /**
     * networkStatus is set again whenever the country code or server mode has changed, even if the
     * status itself is the same. This re-notifies observers, so they can reload for the new region
     * or server.
     */
    fun updateNetworkStatus(status: NetworkStatus) {
        val newCountryCode = LocaleUtils.getCountryCodeTestConfigFirst()
        val newBCServerMode = BcLib.getServerMode()
        if (networkStatus.value != status || countryCode != newCountryCode || serverMode != newBCServerMode) {
            Log.debug(TAG, "updateNetworkStatus(): networkStatus.value = ${networkStatus.value}, status = $status")
            Log.debug(TAG, "updateNetworkStatus(): currentCountryCode = $countryCode, newCountryCode = $newCountryCode")
            Log.debug(TAG, "updateNetworkStatus(): currentBCServerMode = $serverMode, newBCServerMode = $newBCServerMode")
            networkStatus.value = status
            serverMode = newBCServerMode
            countryCode = newCountryCode
        }
    }

    /**
     * Runs on Dispatchers.Main, so view positions are read on the main thread. Adding each
     * ancestor's y up to `view` turns the item's y into a coordinate in `view`'s space. If `view`
     * is not an ancestor, the walk runs to the root.
     */
    private suspend fun isOverlappedSuspend(view: View, viewType: LauncherItemHolder, isFocusBased: Boolean): Boolean {
        return withContext(Dispatchers.Main) {
            val bounds = Rect()
            view.getDrawingRect(bounds)
            var itemTopBoundOnScreen = viewType.view.y
            var parent = viewType.view.parent as? View
            while (parent != null && parent != view) {
                itemTopBoundOnScreen += parent.y
                parent = parent.parent as? View
            }
            val itemBottomBoundOnScreen = viewType.view.height + itemTopBoundOnScreen
            // Integer division of the height comes first: a height of 301 gives a midpoint 150 px
            // below the top.
            val itemMidBoundOnScreen = viewType.view.height / 2 + itemTopBoundOnScreen
            val screenTopBound = bounds.top.toFloat()
            // The two bands cover 20–40% and 60–80% of the view's height. For a 1000 px view with
            // its top at 0, they are 200–400 and 600–800.
            val upperQuarterTop = bounds.height() * 0.2f + screenTopBound
            val upperQuarterBottom = bounds.height() * 0.4f + screenTopBound
            val lowerQuarterTop = bounds.height() * 0.6f + screenTopBound
            val lowerQuarterBottom = bounds.height() * 0.8f + screenTopBound
            val screenBottomBound = bounds.bottom.toFloat()

            // A banner counts as fully visible regardless of its position
            val overlapped1 = viewType.item == LauncherViewItem.BANNER ||
                    isWithinBoundsPair(Pair(itemTopBoundOnScreen, itemBottomBoundOnScreen), screenTopBound, screenBottomBound)
            // True when either the top half or the bottom half of the item lies inside the view.
            val overlapped2 = isWithinBoundsPair(Pair(itemTopBoundOnScreen, itemMidBoundOnScreen), screenTopBound, screenBottomBound) ||
                    isWithinBoundsPair(Pair(itemMidBoundOnScreen, itemBottomBoundOnScreen), screenTopBound, screenBottomBound)
            val overlapped3 = isWithinBoundsPair(Pair(itemBottomBoundOnScreen, itemTopBoundOnScreen), upperQuarterTop, upperQuarterBottom) ||
                    isWithinBoundsPair(Pair(itemBottomBoundOnScreen, itemTopBoundOnScreen), lowerQuarterTop, lowerQuarterBottom)
            // Focus mode needs the item fully inside (or to be a banner) and the band test to
            // pass; otherwise showing half of the item is enough.
            if (isFocusBased) {
                overlapped1 && overlapped3
            } else {
                overlapped2
            }
        }
    }

    /**
     * Both limits are inclusive. The pair's first value is checked against the lower limit and its
     * second against the upper limit.
     */
    private fun isWithinBoundsPair(
        pair: Pair<Float, Float>,
        screenTopBound: Float,
        screenBottomBound: Float
    ): Boolean {
        return pair.first >= screenTopBound && pair.second <= screenBottomBound
    }

    /**
     * Show events are logged only when isFocusBased is false. In focus mode the loop still
     * measures each holder but logs nothing, and only the state flag changes.
     */
    fun calculateOverlap(view: View, isFocusBased: Boolean, viewTypes: List<LauncherItemHolder>) {
        viewModelScope.launch {
            if ((isFocusBased && focusOverlapState.value is DataResult.MessageResult) ||
                (!isFocusBased && overlapState.value is DataResult.MessageResult)
            ) return@launch

            if (isFocusBased) {
                focusOverlapState.value = DataResult.MessageResult()
            } else {
                overlapState.value = DataResult.MessageResult()
            }

            for (viewType in viewTypes) {
                val overlapWithOtherRectangle = isOverlappedSuspend(view, viewType, isFocusBased)

                if (!isFocusBased && overlapWithOtherRectangle) {
                    if (viewType is LinearLayoutHolder) {
                        val layoutManager = viewType.layoutManager
                        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                        var firstVisibleIndex = -1
                        var lastVisibleIndex = 0
                        // An item counts as seen when its on-screen width is at least half of its
                        // drawn width; 180 of 360 px gives 0.5 and counts. If a position has no
                        // view, both rects stay empty, 0/0 gives NaN, and the item is skipped.
                        for (i in firstVisibleItemPosition..lastVisibleItemPosition) {
                            val bounds = Rect()
                            val viewBounds = Rect()
                            layoutManager.findViewByPosition(i)?.getGlobalVisibleRect(bounds)
                            layoutManager.findViewByPosition(i)?.getDrawingRect(viewBounds)
                            val visibility = bounds.width().toFloat() / viewBounds.width()
                            if (visibility >= 0.5f) {
                                if (firstVisibleIndex == -1) {
                                    firstVisibleIndex = i
                                }
                                lastVisibleIndex = i
                            }
                        }
                        when (viewType.item) {
                            LauncherViewItem.LAUNCHER_LOOK -> {
                                // add log with entries that showed
                                val items = lookItems.value?.value
                                // firstVisibleIndex is still -1 when no item qualified, which
                                // fails this check. The size check keeps subList within the list.
                                if (items != null && firstVisibleIndex > -1 && lastVisibleIndex > -1 && items.size > lastVisibleIndex) {
                                    // firstVisibleIndex + i restores each item's index in the full
                                    // list, which is then reported 1-based.
                                    items.subList(firstVisibleIndex, lastVisibleIndex + 1).forEachIndexed { i, item ->
                                        trackLookEvent(item.minerixShowEvent, firstVisibleIndex + i, item.guid)
                                    }
                                }
                            }
                            LauncherViewItem.FEATURE -> {
                                // add log with entries that showed
                                val items = featuredItems.value?.value
                                if (items != null && firstVisibleIndex > -1 && lastVisibleIndex > -1 && items.size > lastVisibleIndex) {
                                    items.subList(firstVisibleIndex, lastVisibleIndex + 1).forEachIndexed { i, item ->
                                        trackFeaturedEvent(item.minerixShowEvent, firstVisibleIndex + i, item.id)
                                    }
                                }
                            }
                            LauncherViewItem.RETOUCH -> {
                                // add log with entries that showed
                                val items = retouchItems.value?.value
                                if (items != null && firstVisibleIndex > -1 && lastVisibleIndex > -1 && items.size > lastVisibleIndex) {
                                    items.subList(firstVisibleIndex, lastVisibleIndex + 1).forEachIndexed { i, item ->
                                        trackRetouchEvent(item.minerixShowEvent, firstVisibleIndex + i, item.id)
                                    }
                                }
                            }
                            else -> {}
                        }
                    } else if (viewType is VisibleRangeHolder) {
                        // Skips to the next holder when lookGroups has no value.
                        val items = lookGroups.value ?: continue
                        if (viewType.firstCompletelyVisibleItemPosition > -1 &&
                            viewType.lastCompletelyVisibleItemPosition > -1 &&
                            items.size > viewType.lastCompletelyVisibleItemPosition
                        ) {
                            // The +1 makes the end inclusive: positions 1 to 3 give items 1, 2 and
                            // 3.
                            val showItems = items.subList(viewType.firstCompletelyVisibleItemPosition, viewType.lastCompletelyVisibleItemPosition + 1)
                            showItems.forEach { item ->
                                trackYoucamAppsEvent(item.minerixShowEvent, item.appName)
                            }
                        }
                    }
                }
            }
            // Marks the pass finished, so the next call in this mode can run.
            if (isFocusBased) {
                focusOverlapState.value = DataResult.SuccessResult(true)
            } else {
                overlapState.value = DataResult.SuccessResult(true)
            }
        }
    }

    /**
     * Hides the discount before cancelling the timer.
     */
    fun cancelCountdown() {
        hideDiscount()
        discountTimer?.cancel()
    }

    /**
     * Cancels the timer so that no tick writes LiveData after the view model is cleared.
     */
    override fun onCleared() {
        discountTimer?.cancel()
        super.onCleared()
    }

    /**
     * Builds a new countdown button on each call, with a label from ResourceUtils and a timer
     * icon.
     */
    fun createDiscountCountdownItem(): LauncherDiscountCountDownButton {
        val premiumString: String = ResourceUtils.getString(R.string.launcher_go_premium)
        return LauncherDiscountCountDownButton(
            "discount_countdown_icon",
            R.drawable.ico_launcher_timer,
            premiumString
        )
    }

    companion object {
        private const val TAG = "LauncherViewModel"
    }
}
