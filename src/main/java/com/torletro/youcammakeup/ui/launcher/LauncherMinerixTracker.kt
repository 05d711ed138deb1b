package com.torletro.youcammakeup.ui.launcher

import androidx.lifecycle.MutableLiveData
import com.torletro.youcammakeup.domain.minerix.MinerixUseCase

/**
 * Each status starts as NEW and becomes SENT after the first send. Only resetStatus allows sending
 * again.
 */
class LauncherMinerixTracker constructor(val minerixUseCase: MinerixUseCase){
    // Count suppression. Each track is being kept for each menu
    private val generalStatus = MutableLiveData(LauncherCounltyStatus.NEW)
    private val bannerStatus = MutableLiveData(LauncherCounltyStatus.NEW)
    private val retouchStatus = MutableLiveData(LauncherCounltyStatus.NEW)
    private val socialKitStatus = MutableLiveData(LauncherCounltyStatus.NEW)
    private val launcherLookSeeAllStatus =MutableLiveData(LauncherCounltyStatus.NEW)
    private val featuredStatus = MutableLiveData(LauncherCounltyStatus.NEW)
    private val editorPickSeeAllStatus =MutableLiveData(LauncherCounltyStatus.NEW)
    private val sentStatuses = HashSet<MutableLiveData<LauncherCounltyStatus>>()
    fun getGeneralStatus(): MutableLiveData<LauncherCounltyStatus> {
        return generalStatus
    }
    /**
     * The status is reset through setValue, and only the MutableLiveData instance passed in is
     * affected.
     */
    fun resetStatus(status: MutableLiveData<LauncherCounltyStatus>) {
        synchronized(sentStatuses) { sentStatuses.remove(status) }
        status.setValue(LauncherCounltyStatus.NEW)
    }

    suspend fun sendEventIfNew(
        status: MutableLiveData<LauncherCounltyStatus>,
        eventName: String,
        hashMap: HashMap<String, String>
    ) {
        // Check-then-set is done atomically, so concurrent calls send only once.
        val isNew = synchronized(sentStatuses) {
            status.value == LauncherCounltyStatus.NEW && sentStatuses.add(status)
        }
        if (isNew) {
            // The status is marked SENT before the send. If safeExecute fails, the event is not
            // retried.
            status.postValue(LauncherCounltyStatus.SENT)
            minerixUseCase.safeExecute(eventName, hashMap)
        }
    }

    /**
     * trackEvent(LauncherMinerixEvent, HashMap<String, String>)
     * Use case: To send the correct event with the according key-value pairs.
     *
     * Functionality:
     * - Maps the given LauncherMinerixEvent to the appropriate key.
     * - Tracks whether this event has already been sent (to avoid duplicates).
     * - If not sent before, logs the event via Minerix with the provided attributes.
     * - Updates the status for that key to mark it as sent.
     *
     * Parameters:
     * @param event - The event to send (e.g., NONE, LAUNCHER_LOOK_SEE_ALL_CLICK, EDITOR_PICK_SEE_ALL_CLICK)
     * @param hashMap - A HashMap containing key-value pairs to be attached to the event.
     *
     * Notes:
     * - Ensures no duplicate events are sent while the status stays SENT.
     */

    suspend fun trackEvent(
        event: LauncherMinerixEvent,
        hashMap: HashMap<String, String>
    ) {
        sendEventIfNew(statusFor(event), event.eventName, hashMap)
    }

    /**
     * Several trackers share nothing. The banner, retouch, social kit and featured statuses are
     * never returned here.
     */
    fun statusFor(event: LauncherMinerixEvent): MutableLiveData<LauncherCounltyStatus> {
        return when (event) {
            LauncherMinerixEvent.NONE -> getGeneralStatus()
            LauncherMinerixEvent.LAUNCHER_LOOK_SEE_ALL_CLICK -> launcherLookSeeAllStatus
            LauncherMinerixEvent.EDITOR_PICK_SEE_ALL_CLICK -> editorPickSeeAllStatus
        }
    }
}
