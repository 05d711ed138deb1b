/*
 * Shows AI-suggested looks in a RecyclerView, each row with a thumbnail, a similarity percentage
 * and a download progress bar, and downloads and applies a chosen look to the camera.
 * downloadLookIfNeeded resolves look info through the id BitmapSaver.getDownloadedLookId gives for
 * a look id, skips the download when that look is stored and has no update, and otherwise calls
 * downloadLook. downloadLook wires a TemplateParseCallback to record the downloaded guid and a
 * DownloadProgressConsumer to push progress to the UI thread. RecyclerProgressListener maps that
 * progress onto the matching row's holder, found by findPosition. applyLook downloads effects,
 * decodes the look and submits it only while that look is still selected.
 */
package com.torletro.youcammakeup.camera.panel.consultationmode

import android.annotation.SuppressLint
import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.torletro.youcammakeup.BaseFragmentActivity
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.utility.ScanResultCache.BitmapSaver
import com.torletro.youcammakeup.camera.AiTryLookCameraCtrl
import com.torletro.youcammakeup.camera.panel.LookEffectPanel
import com.torletro.youcammakeup.widgetpool.common.ItemListAdapter
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes
import com.pf.common.concurrent.FluentFuture
import com.pf.common.network.NetworkTaskManager
import com.pf.common.rx.ErrorHandler
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.ApplyEffectCtrl
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

class AiBaTryLookAdapter(activity: Activity, items: List<AiBaTryLookAdapter.LookItem>) : ItemListAdapter<AiBaTryLookAdapter.LookItem, AiBaTryLookAdapter.LookViewHolder>(activity, ViewType.values().toList()) {

    /**
     * Items are set at construction, so the list is populated before the first layout.
     */
    init {
        setItems(items)
    }

    enum class ViewType : AdapterTypes.ViewTypeFactory<LookViewHolder> {
        LOOK {
            override fun createViewHolder(inflater: LayoutInflater, group: ViewGroup?): LookViewHolder {
                // The passed inflater is ignored and the parent's context is used; attachToRoot is
                // false so the RecyclerView attaches the row itself.
                val view = LayoutInflater.from(group?.context).inflate(R.layout.item_ai_ba_try_look, group, false) as View
                return LookViewHolder(view)
            }
        }
    }

    /**
     * There is one view type, so every position reports LOOK's ordinal.
     */
    override fun getItemViewType(position: Int): Int {
        return ViewType.LOOK.ordinal
    }

    override fun onBindViewHolder(holder: LookViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        // Activated and selected both follow the same selection state, so either kind of state
        // selector in the row layout reacts.
        holder.itemView.isActivated = isItemSelected(position)
        holder.itemView.isSelected = isItemSelected(position)
        val item = getItem(position)

        holder.bind(item)
    }

    class LookViewHolder(itemView: View) : AdapterTypes.AdapterItemHolder(itemView) {
        private val lookImage: ImageView
        private val percentText: TextView
        private val progressContainer: View
        private val progressBar: ProgressBar

        init {
            lookImage = itemView.findViewById(R.id.similarLookImage)
            percentText = itemView.findViewById(R.id.similarPercentText)
            progressContainer = itemView.findViewById(R.id.progressBarContainer)
            progressBar = itemView.findViewById(R.id.progressBar)
        }

        override fun bindClickListeners(viewId: Int) {
            itemView.setOnClickListener { v ->
                if (adapterPosition < 0) return@setOnClickListener
                canSelect()
            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(item : LookItem) {
            // Recycled holders may still show another row's progress, so the bar is hidden and
            // zeroed before binding.
            resetProgress()
            Glide.with(lookImage)
                    .load(item.getImageUrl())
                    .apply(RequestOptions().placeholder(R.drawable.store_natural_default))
                    .into(lookImage)

            // A similarity of 87 is shown as "87%".
            percentText.text = item.getSimilarPercent().toString() + "%"
        }

        fun setProgressVisible(visible: Boolean) {
            progressContainer.visibility = if (visible) View.VISIBLE else View.GONE
        }

        fun setProgress(progress: Int) {
            // Values outside 0..100 are ignored; the first valid value also makes the bar visible.
            if (progress !in 0..100) {
                return
            }

            if (progressContainer.visibility != View.VISIBLE) {
                setProgressVisible(true)
            }

            progressBar.progress = progress
        }

        private fun resetProgress() {
            setProgressVisible(false)
            progressBar.progress = 0
        }
    }

    /**
     * Emits the look id right away when the look needs no download, otherwise downloads it first.
     */
    fun downloadLookIfNeeded(activity: Activity, lookId: String, zipUrl: String, downloadProgressListener: DownloadProgressListener): Single<String> {
        // This check runs when the Single is built, so the caller gets an already failed Single
        // rather than an exception.
        if (activity !is BaseFragmentActivity) {
            return Single.error<String>(Throwable("activity isn't BaseFragmentActivity"))
        }

        // firstOrError keeps only the first look info and fails if none is emitted; doFinally
        // calls onFinished on success, error or disposal, so the row's progress bar is hidden in
        // every case.
        return PanelDataCenter.observeLookInfo(BitmapSaver.getDownloadedLookId(lookId))
                .flatMapSingle {
                    // Only a look that is downloaded and has no pending update skips the download;
                    // either way the original lookId is emitted, not the guid.
                    if (!PanelDataCenter.hasLookUpdate(it.getGuid()) && PanelDataCenter.isLookDownloaded(it.getGuid())) {
                        Single.just(lookId)
                    } else {
                        downloadLook(activity, lookId, zipUrl, downloadProgressListener)
                    }
                }
                .firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(CompletionRunnable(downloadProgressListener))

    }

    /**
     * The progress listener and parse callback are tied to this request, so progress and the guid
     * mapping belong to lookId; the task runs at HIGH priority.
     */
    fun downloadLook(activity: Activity, lookId: String, zipUrl: String, downloadProgressListener: DownloadProgressListener): Single<String> {
        return DownloadMakeupHelper.DownloadRequestBuilder.of(zipUrl, lookId)
                .setProgressListener(DownloadProgressConsumer(activity, downloadProgressListener))
                .setCallback(TemplateParseCallback(lookId))
                .setPriority(NetworkTaskManager.TaskPriority.HIGH).build()
                .execute(true)
    }

    fun applyLook(activity: Activity, aiBaTryLookCameraCtrl: AiTryLookCameraCtrl, lookId: String) {

        val downloadedLookId = BitmapSaver.getDownloadedLookId(lookId)

        Log.d(TAG, "apply look with downloadedLookId: $downloadedLookId")

        // A non-BaseFragmentActivity returns silently, with no busy indicator and no error.
        if (activity !is BaseFragmentActivity) {
            return
        }

        // The indicator is closed when the look-info Single ends or is disposed; the future chain
        // started inside subscribe keeps running after that.
        val holder = activity.showBusyIndicator()
        activity.addDisposable(
                Single.fromObservable(PanelDataCenter.observeLookInfo(downloadedLookId))
                        .observeOn(Schedulers.io())
                        .doFinally(holder::close)
                        .subscribe({ look ->
                            FluentFuture.from(DownloadMakeupHelper.downloadEffectsAsync(look))
                                    .transformAsync(AsyncFunction { _ -> LookEffectPanel.decodeLook(aiBaTryLookCameraCtrl.getMakeupCamCtrl().getApplyCtrl(), look) })
                                    .transformAsync(AsyncFunction { res -> if (this@AiBaTryLookAdapter.getSelectedItem().getLookId() == lookId) FluentFuture.from(aiBaTryLookCameraCtrl.getMakeupCamCtrl().submit(res!!)) else Futures.immediateCancelledFuture<ApplyEffectCtrl.Applier>() })
                                    .addCallback(object : FutureCallback<ApplyEffectCtrl.Applier?> {
                                        override fun onSuccess(result: ApplyEffectCtrl.Applier?) {
                                            // Only a non-null applier marks the look applied and
                                            // updates the displayed look name.
                                            if (result != null) {
                                                BitmapSaver.markApplied(lookId)
                                                aiBaTryLookCameraCtrl.setLookName(PanelDataCenter.getPreferredLookName(result.getLook()?.getGuid()))
                                            }
                                        }

                                        override fun onFailure(t: Throwable) {
                                            Log.e(TAG, "apply look failed", t)
                                        }
                                    })
                        }, ErrorHandler.DEFAULT))
    }

    /**
     * getLastItemPosition is treated as an inclusive last index; a negative value means an empty
     * list and returns -1.
     */
    fun findPosition(lookId: String) : Int {
        val count = getLastItemPosition()
        if (count < 0) {
            return -1
        }

        // A linear scan returns the first row whose look id matches, or -1 when none does.
        for(i: Int in  0..count) {
            if (getItem(i).getLookId() == lookId) {
                return i
            }
        }

        return -1
    }

    /**
     * Plain row model; every field defaults to an empty string or zero.
     */
    class LookItem
    constructor(
            private val lookId: String = "",
            private val imageUrl: String = "",
            private val similarPercent: Int = 0,
            private val zipUrl: String = "") : ItemListAdapter.ItemModel {
        fun getLookId(): String {
            return lookId
        }

        fun getImageUrl(): String {
            return imageUrl
        }

        fun getSimilarPercent(): Int {
            return similarPercent
        }

        fun getZipUrl(): String {
            return zipUrl
        }
    }

    /**
     * onProgress receives a fraction of the download, which RecyclerProgressListener scales by
     * 100; onFinished marks the end of the download.
     */
    interface DownloadProgressListener {
        fun onProgress(progress: Double)
        fun onFinished()
    }

    /**
     * An inner class, so it can call findPosition; the RecyclerView is held weakly, so the
     * listener does not keep it alive.
     */
    inner class RecyclerProgressListener constructor(recyclerViewRef: WeakReference<RecyclerView>, private val lookId: String) : DownloadProgressListener {
        private val recyclerViewRef: WeakReference<RecyclerView> = recyclerViewRef

        override fun onProgress(progress: Double) {
            // A fraction of 0.425 becomes 42, since toInt truncates.
            findViewHolder()?.setProgress((progress * 100).toInt())
        }

        override fun onFinished() {
            findViewHolder()?.setProgressVisible(false)
        }

        /**
         * The row is looked up again on each call, so updates follow the look if its position
         * changes; a cleared reference or a row without a holder yields null and the update is
         * skipped.
         */
        private fun findViewHolder(): LookViewHolder? {
            val recyclerView = recyclerViewRef.get()
            return recyclerView?.findViewHolderForAdapterPosition(findPosition(lookId)) as LookViewHolder?
        }
    }

    companion object TemplateEng {
        private const val TAG = "AiBaTryLookAdapter"
    }

}
