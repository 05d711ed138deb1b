package com.torletro.youcammakeup.regrouping

import android.view.View
import android.view.animation.Animation
import androidx.recyclerview.widget.RecyclerView
import com.google.common.util.concurrent.FutureCallback
import com.pf.common.utility.ConditionalGuards
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ItemSubType
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.unit.BusySession
import com.torletro.youcammakeup.utility.ViewAnimationUtils.AnimationListenerAdapter
import futures.ActionFutureCallback
import kotlin.jvm.internal.Ref

// The regrouped menu's listeners and callbacks (MakeupMenuBottomToolbarRegrouping names them).

/** The reshape entry: the reshape panel opens. */
class ReshapeButtonListener(private val toolbar: MakeupMenuBottomToolbarRegrouping) : View.OnClickListener {
    override fun onClick(v: View?) {
        toolbar.applyBeautyMode()
    }
}

/** The AI facelift entry: the facelift room opens. */
class ValsavelButtonListener(private val toolbar: MakeupMenuBottomToolbarRegrouping) : View.OnClickListener {
    override fun onClick(v: View?) {
        toolbar.showValsavelPanel()
    }
}

/** The effects entry of the edit tab: the facelift room opens, as the regrouped menu wires it. */
class ValsavelPanelListener(private val toolbar: MakeupMenuBottomToolbarRegrouping) : View.OnClickListener {
    override fun onClick(v: View?) {
        toolbar.showValsavelPanel()
    }
}

/** The hair-dye entry: its room opens the way a mode's entry does. */
class BeautyPanelListener(private val toolbar: MakeupMenuBottomToolbarRegrouping) : View.OnClickListener {
    override fun onClick(v: View?) {
        toolbar.showItemForMode(BeautyMode.HAIR_DYE.makeupMode, BeautyMode.HAIR_DYE, ItemSubType.NONE)
    }
}

/** The open panel is applied: the reshape panel opens on the mode (unlocking the menu). */
class ReshapeSessionCallback(
    private val guard: ConditionalGuards.Condition,
    private val activity: EditViewActivity,
    private val toolbar: MakeupMenuBottomToolbarRegrouping,
    private val beautyMode: BeautyMode?,
    private val itemSubType: ItemSubType?
) : ActionFutureCallback<BeautifierTaskInfo?> {
    override fun onComplete() {
        toolbar.throttler.unlock()
        if (guard.isActive) {
            activity.showRegroupingPanel(beautyMode ?: BeautyMode.UNDEFINED, itemSubType ?: ItemSubType.NONE)
        }
    }

    override fun onSuccess(result: BeautifierTaskInfo?) {}

    override fun onFailure(t: Throwable) {}
}

/** The open panel is applied: the facelift room opens (unlocking the menu). */
class ValsavelSessionCallback(
    private val guard: ConditionalGuards.Condition,
    private val activity: EditViewActivity,
    private val toolbar: MakeupMenuBottomToolbarRegrouping
) : ActionFutureCallback<BeautifierTaskInfo?> {
    override fun onComplete() {
        toolbar.throttler.unlock()
        if (guard.isActive) {
            activity.showValsavelPanel()
        }
    }

    override fun onSuccess(result: BeautifierTaskInfo?) {}

    override fun onFailure(t: Throwable) {}
}

/** The current settings are rendered into the photo's session: the waiting step runs, whatever the result. */
class LocalSessionInitCallback(
    val busySession: BusySession?,
    private val statusManager: StatusManager,
    private val imageId: Long,
    val configFileName: Ref.ObjectRef<String>,
    private val activity: EditViewActivity,
    private val onSuccess: Runnable
) : ActionFutureCallback<BeautifierTaskInfo?> {
    override fun onComplete() {
        if (ConditionalGuards.isActivityAlive(activity) && statusManager.imageId == imageId) {
            onSuccess.run()
        }
    }

    override fun onSuccess(result: BeautifierTaskInfo?) {}

    override fun onFailure(t: Throwable) {}
}

/** The accessory room is ready: the list shows again at the position. */
class RefreshCallback(private val toolbar: MakeupMenuBottomToolbarRegrouping, private val position: Int) : FutureCallback<Any?> {
    override fun onSuccess(result: Any?) {
        toolbar.showPanelInternal(position)
    }

    override fun onFailure(t: Throwable) {
        toolbar.showPanelInternal(position)
    }
}

/** The retouch list is scrolled: the guide over it goes. */
class TutorialScrollListener(private val toolbar: MakeupMenuBottomToolbarRegrouping) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            toolbar.editActivity?.tutorialPanel?.dismissTutorial()
        }
    }
}

/** The bar has slid back in: the show step's end runs. */
class ShowAnimationEndListener(private val afterShow: (() -> Unit)?) : AnimationListenerAdapter() {
    override fun onAnimationEnd(animation: Animation?) {
        afterShow?.invoke()
    }
}

/** The bar has slid out: the list changes, then the tab bar slides in and the show ends. */
class ShowBottomTabAnimationListener(
    private val duringShowing: () -> Unit,
    private val toolbar: MakeupMenuBottomToolbarRegrouping,
    private val showEnd: ShowAnimationEndListener
) : AnimationListenerAdapter() {
    override fun onAnimationEnd(animation: Animation?) {
        duringShowing()
        toolbar.showTabBar { showEnd.onAnimationEnd(null) }
    }
}

/** The bar has slid out for a group's list: the end step runs. */
class HideAnimationEndListener(private val afterShow: (() -> Unit)?) : AnimationListenerAdapter() {
    override fun onAnimationEnd(animation: Animation?) {
        afterShow?.invoke()
    }
}

/** The bar has slid out: the group's list shows, the tab bar slides away and the hide ends. */
class HideBottomTabAnimationListener(
    private val duringHiding: () -> Unit,
    private val toolbar: MakeupMenuBottomToolbarRegrouping,
    private val hideEnd: HideAnimationEndListener
) : AnimationListenerAdapter() {
    override fun onAnimationEnd(animation: Animation?) {
        duringHiding()
        toolbar.hideTabBar { hideEnd.onAnimationEnd(null) }
    }
}
