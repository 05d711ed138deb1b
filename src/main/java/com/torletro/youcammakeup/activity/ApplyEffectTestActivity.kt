/*
 * Drives a manual effect-apply test: the user enters a JSON URL, and the start button passes it to
 * an EffectApplier whose observable runs on a shared background thread, with results delivered
 * back on the main thread. While it runs, the applier reports counts, test ids, progress and
 * bitmaps through callbacks, and each callback posts its view update to the UI thread. The start
 * button resets the displayed values first and stays disabled until the stream ends. EffectTasks
 * holds Completable helpers that download looks, metadata and SKUs that are not already stored
 * locally.
 */
package com.torletro.youcammakeup.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import data.favoritelook.FavoriteLookDao
import app.info.ProductInfo
import com.torletro.youcammakeup.BaseFragmentActivity
import com.torletro.youcammakeup.activity.moduletest.EffectApplier
import com.torletro.youcammakeup.activity.moduletest.EffectApplier.TestEffect
import com.torletro.youcammakeup.activity.moduletest.EffectApplier.TestResult
import com.torletro.youcammakeup.activity.moduletest.Type
import com.torletro.youcammakeup.camera.panel.paging.LookDownloader
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata
import com.torletro.youcammakeup.database.ymk.sku.SkuDao
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager
import com.torletro.youcammakeup.utility.networkcache.Factory
import com.google.common.base.Joiner
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.ymk.model.YMKPrimitiveData
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import app.multilayer.DatabaseHelper
import io.reactivex.Completable
import io.reactivex.Observable
import threading.NamedThreadFactory
import threading.ThreadPool
import io.reactivex.android.schedulers.AndroidSchedulers
import model.loader.SodModelLoader
import io.reactivex.schedulers.Schedulers

class ApplyEffectTestActivity : BaseFragmentActivity() {
    companion object {
        /**
         * The scheduler lives in the companion, so every instance shares one single-thread
         * scheduler, and test observables built from any instance run one at a time, in order.
         */
        private val executorDispatcher = Schedulers.from(Executors.newSingleThreadExecutor(NamedThreadFactory.named("ApplyEffectTestThread")))
    }
    /**
     * Created in onCreate and handed to every EffectApplier; createEffectApplier uses `!!`, so a
     * start before onCreate would throw.
     */
    private var testExecutor: ThreadPool? = null
    /**
     * These lazy views are resolved on first access, which must happen after setContentView in
     * onCreate.
     */
    private val appVersionView: TextView by lazy { findViewById<TextView>(R.id.appVersionTextView) }
    private val helpButton: View by lazy { findViewById<View>(R.id.helpButton) }
    private val resetButton: View by lazy { findViewById<View>(R.id.resetButton) }
    private val testJsonUrlEdit: EditText by lazy { findViewById<EditText>(R.id.testJsonUrlEditText) }
    private val startButton: View by lazy { findViewById<View>(R.id.startButton) }
    private val imageCountView: TextView by lazy { findViewById<TextView>(R.id.imageCountTextView) }
    private val videoCountView: TextView by lazy { findViewById<TextView>(R.id.videoCountTextView) }
    private val testIdsView: TextView by lazy { findViewById<TextView>(R.id.testIdsTextView) }
    private val progressView: TextView by lazy { findViewById<TextView>(R.id.progressTextView) }
    private val imageView: ImageView by lazy { findViewById<ImageView>(R.id.imageView) }
    private val statusTextView: TextView by lazy { findViewById<TextView>(R.id.statusTextView) }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_effect_test)
        // A pool with one core thread, one maximum thread and an unbounded queue, so test tasks
        // run one after another; DiscardPolicy drops rejected tasks silently instead of throwing.
        testExecutor = ThreadPool(
                1, 1, 0, TimeUnit.SECONDS,
                LinkedBlockingQueue<Runnable>(),
                NamedThreadFactory.named("ApplyEffectTestActivity"),
                ThreadPoolExecutor.DiscardPolicy(),
                supportFragmentManager)
        appVersionView.text = ProductInfo.getBuildNumber()
        // Each listener is wrapped twice: the guard drops clicks when the activity condition
        // fails, and the throttler limits rapid repeated clicks.
        helpButton.setOnClickListener(
                ConditionalGuards.guardViewClickListener(ConditionalGuards.activityCondition(this),
                        throttler.wrap(View.OnClickListener { view -> showHelpDialog(view) })))
        // The reset button and the start listener share one lambda, so starting a run clears old
        // results but keeps the entered URL.
        val resetAction = { this.resetFields() }
        resetButton.setOnClickListener(
                ConditionalGuards.guardViewClickListener(ConditionalGuards.activityCondition(this),
                        throttler.wrap(View.OnClickListener { view -> onResetClick(resetAction, view) })))
        startButton.setOnClickListener(
                ConditionalGuards.guardViewClickListener(ConditionalGuards.activityCondition(this),
                        throttler.wrap(EffectApplyClickListener(resetAction, this))))
    }

    private fun showHelpDialog(view: View) {
        testJsonUrlEdit.clearFocus()
        // Spaces in the sample JSON become &nbsp; so their indentation survives HTML whitespace
        // collapsing; newlines are turned into <br> below because Html.fromHtml ignores plain line
        // breaks.
        val supportedTypes = """
                <b>Supported types:</b>
                ${Joiner.on("\n").join(Type.values())}

                <b>Example (features):</b>
                ${EffectApplier.imageTestJson.replace(" ", "&nbsp;")}

                <b>Example (look):</b>
                ${EffectApplier.lookTestJson.replace(" ", "&nbsp;")}
                
                <b>Example (shared look):</b>
                ${EffectApplier.videoTestJson.replace(" ", "&nbsp;")}

                <b>Notes:</b>
                1. Only use the first effect of each type.
                2. Apply a look if it exist in the list.
                """.trimIndent()
        AlertDialog.Builder(this)
                .setMessage(Html.fromHtml(supportedTypes.replace("\n","<br>")))
                .show()
    }

    /**
     * Restores the display fields to their initial values but leaves the URL text untouched.
     */
    private fun resetFields() {
        testJsonUrlEdit.clearFocus()
        imageView.setImageBitmap(null)
        imageCountView.text = "0"
        videoCountView.text = "0"
        testIdsView.text = "N/A"
        progressView.text = "0/0"
        statusTextView.text = ""
    }

    /**
     * A full reset: runs the shared field reset and also empties the URL box.
     */
    private fun onResetClick(reset: () -> Unit, view: View) {
        reset()
        testJsonUrlEdit.setText("")
    }

    /**
     * Keeps the last toast so that each new result cancels the previous one instead of stacking
     * behind it.
     */
    private class EffectApplyClickListener(private val resetAction: () -> Unit, private val activity: ApplyEffectTestActivity) : View.OnClickListener {
        private var lastToast: Toast? = null
        override fun onClick(v: View) {
            // A disabled button means a run is in progress, so repeated clicks are ignored until
            // doFinally re-enables it.
            if (!v.isEnabled()) return
            resetAction()
            // The URL is read on the main thread before the work moves to the background
            // scheduler.
            val jsonUrl = activity.testJsonUrlEdit.text.toString()
            v.isEnabled = false
            // defer builds the EffectApplier only on subscription, so construction runs on
            // executorDispatcher rather than in the click; doFinally re-enables the button after
            // success, error or disposal, and the disposable is registered with the activity.
            Observable.defer { createEffectApplier(jsonUrl) }
                    .subscribeOn(executorDispatcher)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally{enableView(v)}
                    .subscribe (this::onApplyDone, this::onApplyFailed)
                    .also {activity.addDisposable(it)}
        }

        private fun createEffectApplier(jsonUrl: String) =
                EffectApplier(activity,
                              jsonUrl,
                              this::reportTestIds,
                              this::reportProgress,
                              this::reportBitmap,
                              activity.testExecutor!!)
                        .createTestObservable()

        /**
         * The reporting callbacks are called from worker threads, so each one posts its view
         * change with runOnUiThread.
         */
        private fun reportTestIds(imageCount: Int, videoCount: Int, testIds: String) {
            activity.runOnUiThread { updateStatusOnUi(imageCount, videoCount, testIds) }
        }

        private fun updateStatusOnUi(imageCount: Int, videoCount: Int, testIds: String) {
            activity.imageCountView.text = imageCount.toString()
            activity.videoCountView.text = videoCount.toString()
            activity.testIdsView.text = testIds
        }

        private fun reportProgress(applied: Int, total: Int) {
            activity.runOnUiThread { updateProgressOnUi(applied, total) }
        }

        private fun updateProgressOnUi(applied: Int, total: Int) {
            activity.progressView.text = "$applied/$total"
        }

        private fun reportBitmap(bitmap: Bitmap) {
            activity.runOnUiThread { showBitmapOnUi(bitmap) }
        }

        private fun showBitmapOnUi(bitmap: Bitmap) {
            activity.imageView.setImageBitmap(bitmap)
        }

        private fun enableView(v: View) {
            v.isEnabled = true
        }

        /**
         * The pair holds the test result and a report string; the report is only logged.
         */
        private fun onApplyDone(it: Pair<TestResult, String>) {
            val testResult = it.first
            Log.debug("ApplyEffectTestActivity","[EffectApplier] done. report=${it.second}")
            lastToast?.cancel()
            var testResultText = "${testResult.outputImageName} : ${testResult.applyEffectStatus}"
            // A reason line is added only when the status is exactly "Failure" and the throwable
            // text is non-empty.
            if (testResult.applyEffectStatus == "Failure" &&
                !testResult.throwable.isNullOrEmpty()) {
                testResultText += "\nReason: ${testResult.throwable}"
            }
            val toast = Toast.makeText(
                    activity.applicationContext,
                    testResultText,
                    Toast.LENGTH_LONG
            ).apply { show() }
            lastToast = toast
            activity.statusTextView.text = testResultText
        }

        private fun onApplyFailed(err: Throwable) {
            // Nested ExecutionException wrappers are peeled off one layer at a time; a wrapper
            // without a cause leaves throwable null, which then shows as "null" in the message.
            var throwable: Throwable? = err
            // Report the root cause instead of the ExecutionException wrappers
            while (throwable is ExecutionException)
                throwable = throwable.cause
            Log.errorWithThrowable("ApplyEffectTestActivity", "[EffectApplier] failed", throwable)
            lastToast?.cancel()
            val toast = Toast.makeText(
                    activity.applicationContext,
                    "Run test failed.\n$throwable",
                    Toast.LENGTH_LONG)
            toast.show()
            lastToast = toast
            activity.statusTextView.text = "Run test failed.\n$throwable"
        }
    }

    object EffectTasks {
        fun downloadMetadata(metadata: MakeupItemMetadata) =
                LookDownloader.buildDownloadTask(metadata, YMKPrimitiveData.SourceType.DOWNLOAD).observeDefault()

        /**
         * Only guids for which FavoriteLookDao.exists is false are fetched; if none are missing,
         * the result completes at once with no network call. Otherwise the metadata list is
         * fetched on io, flattened, and each item is downloaded from the main thread;
         * ignoreElements completes after all downloads finish.
         */
        fun downloadMissingItems(guids: Collection<String>): Completable {
            val missingGuids = guids.filter {!FavoriteLookDao.exists(DatabaseHelper.getDatabase(), it)}
            return if (missingGuids.isEmpty())
                    Completable.complete()
                else {
                Factory.MakeupItemsByGuidsLegacyTask(missingGuids, false, true)
                        .build().flattenAsObservable { it }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapSingle(::downloadMetadata)
                        .ignoreElements()
            }
        }

        @Suppress("unused")
        fun applyLookEffects(lookEffects: Collection<TestEffect>) : Completable {
            // The TestEffect companion acts as the validator for the background and effect-pack
            // checks.
            val validator = TestEffect
            val downloads = mutableListOf<Completable>()
            lookEffects.forEach{
                val request = DownloadMakeupHelper.DownloadRequestBuilder.of(Uri.decode(it.downloadUrl ?: ""), it.lookGuid ?: "")
                        .setMinVersion(it.contentVersion?.toFloat() ?: 0.0f)
                        .setIgnoreCache(true)
                var prepare = Completable.complete()
                if (validator.isBackgroundSupported(it)) {
                    // Background templates need the model loaded before the download starts.
                    prepare = Completable.fromSingle(SodModelLoader.prepareModelSingle())
                    request.setBackgroundGuid(it.bgGuid)
                }
                if (validator.isEffectPackSupported(it)) {
                    request.setEffectGuid(it.effectPackGuid)
                }
                // Completable.create wraps the request's own subscription, and setDisposable
                // cancels that request when the Completable is disposed.
                val download = prepare.andThen(Completable.create { emitter ->
                    emitter.setDisposable(request.setForceRefresh(true).build().execute(true).subscribe({ emitter.onComplete() }, { e -> emitter.onError(e) }))
                }).cache()
                download.subscribe({ }, { e -> Log.errorWithThrowable("ApplyEffectTestActivity", "[applyLookEffects] download failed", e) })
                downloads.add(download)
            }
            return Completable.merge(downloads)
        }

        /**
         * Only guids with no stored SKU row are downloaded; for example, with guids [a, b, c]
         * where only a is stored, just [b, c] are requested, and an empty list completes
         * immediately. Each emitted value is cast to SkuMetadata, so any other type ends the
         * stream with ClassCastException.
         */
        fun downloadMissingSkus(guids: Collection<String>) : Completable {
            val sqliteDatabase = DatabaseHelper.getDatabase()
            val oldSkuList = SkuDao.getSkusByGuids(sqliteDatabase, guids.toList())
            val oldSkuGuids = oldSkuList.map { it.skuGuid }
            val newSkuGuids = guids.filter { !oldSkuGuids.contains(it) }
            return if (newSkuGuids.isEmpty())
                Completable.complete()
            else
                SkuManager.getInstance()
                        .downloadSkuByGuids(newSkuGuids)
                        .map { it.value as SkuMetadata }
                        .ignoreElements()
        }

    }
}
