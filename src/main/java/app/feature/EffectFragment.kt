/*
 * Shows a horizontal, selectable list of animated stickers for the photo editor and downloads the
 * stickers that are not yet on disk. The list is built in order: built-in preset GUIDs first, then
 * pending GUIDs, then template rows queried from the local database. onResume does this build on
 * the io scheduler and binds the adapter on the main thread. A click on a missing sticker runs
 * prepareSticker, which fetches, unzips and marks the item, and also prefetches the next two
 * items. Progress flows from the download handle through updateProgress to a payload-only rebind.
 * stickerItems, itemsByGuid and downloadingGuids are shared by all of these paths.
 * stickerChangeListener and animationStickClicker must be assigned before the fragment resumes or
 * the list is clicked.
 */
package app.feature

import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quavirio.QuaviRioDao
import quavirio.QuaviRioMetadataDao
import com.torletro.youcammakeup.utility.ZipUtils
import app.context.PfCommon
import app.imageutil.DialogManager
import app.imageutil.ImageUtils2
import app.imageutil.QueryConstants
import app.multilayer.AnimationFragment
import app.multilayer.DatabaseHelper
import filter.OrderFilter
import com.torletro.youperfect.database.more.types.CategoryType
import com.torletro.youcammakeup.database.ymk.types.CollageLayoutType
import com.torletro.youcammakeup.database.ymk.types.CollageType
import com.torletro.youcammakeup.database.ymk.types.OrderType
import com.torletro.youcammakeup.database.ymk.unzipped.UnzippedAnimationMetadata
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.AnimatedHelper
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper
import com.torletro.youperfect.pfphotoedit.EffectRectangle
import com.torletro.youperfect.pfphotoedit.GLPhotoEditView
import com.torletro.youperfect.utility.CommonUtils
import com.torletro.youperfect.widgetpool.panel.addphotopanel.AnimationMultiLayer
import com.torletro.youperfect.widgetpool.panel.addphotopanel.MultiLayerPanel
import com.torletro.youperfect.widgetpool.panel.addphotopanel.OnStickerChangeListener
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.network.DownloadHandles
import com.pf.common.network.FileDownloader
import com.pf.common.network.KeyValue
import com.pf.common.network.NetworkTaskManager
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.NetworkUtils
import com.pf.common.utility.ViewThrottler
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions
import w.dialogs.AlertDialog
import io.reactivex.schedulers.Schedulers

/**
 * photoEditView is read by findSelectedIndex and collectStickerGuids to find which stickers are
 * animating on the canvas.
 */
class EffectFragment(val photoEditView: GLPhotoEditView) : Fragment() {
    /**
     * Opened on first use, which is normally inside loadDownloadedStickers on the io scheduler.
     */
    private val database by lazy { openDatabase() }
    /**
     * The same list instance is handed to StickerSelectAdapter, so every add or remove here must
     * be followed by an adapter notify before the next layout.
     */
    private val stickerItems = ArrayList<StickerItem>()
    /**
     * Holds only items that have a non-blank download URL; downloadSticker looks guids up here and
     * fails when a guid is absent.
     */
    private val itemsByGuid = HashMap<String, StickerItem>()
    /**
     * Shared filter for countTemplates and queryTemplates, so the count and the row query cover
     * the same set of templates.
     */
    private val query = OrderFilter(
        OrderType.Download,
        CategoryType.ANIMATEDCONTENT,
        CollageType.NONE,
        CollageLayoutType.STICKER,
    )
    private var stickerRecyclerView: RecyclerView? = null
    private lateinit var adapter: StickerSelectAdapter
    lateinit var stickerChangeListener: OnStickerChangeListener
    lateinit var animationStickClicker: ResourceCallback
    private var resumeDisposable: Disposable? = null
    /**
     * Index of the sticker the edit view is animating; -1 when there is none.
     */
    private var selectedIndex = -1
    /**
     * Set while the download-error dialog is on screen.
     */
    private val dialogShowing = AtomicBoolean(false)
    /**
     * Works with InPlaceStickerItem.isDownloading so the same guid is never fetched twice at once,
     * whether from a click or from a neighbour prefetch.
     */
    private val downloadingGuids = HashSet<String>()
    /**
     * Position of the last clicked undownloaded item. A finished download scrolls only if this
     * still equals its position. scrollToPosition, clearPendingPosition and onDestroy reset it to
     * -1.
     */
    var pendingPosition = -1
    lateinit var multiLayerPanel: MultiLayerPanel
    lateinit var rootFragment: AnimationFragment
    lateinit var subMenuView: View
    /**
     * True only if at least one listed item has both isRemoval and isDownloaded set; onRemove
     * resets the clicker once this turns false.
     */
    private val hasReadyAnimatedSticker: Boolean
        get() = stickerItems.any { it.isRemoval && it.isDownloaded }

    companion object {
        /**
         * Always inserted at the head of the list as downloaded, free-try items whose files live
         * in the preset folder.
         */
        val presetGuids = arrayListOf(
            "4256e803-c62d-4fa4-902b-d0a8b80bef19",
            "bf2bfe9a-99c0-4e84-a598-02a37675215f",
        )

        /**
         * Lives in the companion object, so it is shared by every instance. Its size is also the
         * row limit in queryPendingStickers.
         */
        val pendingGuids = ArrayList<String>()
    }

    /**
     * A plain StickerItem is treated as ready to use. url and fileSize matter only for items that
     * still have to be fetched. localPath receives the metadata thumbnail URI in
     * loadDownloadedStickers.
     */
    open class StickerItem(
        val guid: String,
        val thumbPath: String,
        val stickerPath: String,
        val isPromote: Boolean,
        val isFreeTry: Boolean,
        var isDownloaded: Boolean,
        var url: String = "",
        var fileSize: Int = 0,
        val isRemoval: Boolean = false
    ) {
        var localPath: String? = null
    }

    /**
     * Carries download state for rows that can show a progress bar. progress is a fraction, so
     * 0.42 is drawn as 42 on the bar. isRemoval is not passed up, so it keeps its false default.
     */
    class InPlaceStickerItem(
        guid: String, thumbPath: String, stickerPath: String,
        isPromote: Boolean, isFreeTry: Boolean, isDownloaded: Boolean,
        url: String = "", fileSize: Int = 0, var isDownloading: Boolean,
        var progress: Float
    ) : StickerItem(guid, thumbPath, stickerPath, isPromote, isFreeTry, isDownloaded, url, fileSize)

    /**
     * itemList only decides whether a new adapter is built; the adapter itself is always given
     * stickerItems. Building needs an attached activity and an assigned stickerChangeListener. The
     * selection is restored even when the list is null.
     */
    @UiThread
    private fun setupAdapter(itemList: ArrayList<StickerItem>?) {
        itemList?.let {
            adapter = StickerSelectAdapter(
                activity!!,
                stickerItems,
                FeatureTrialHelper.isPremiumExportAllowed(),
                adapterListener
            )
            stickerRecyclerView?.let {
                it.layoutManager = LinearLayoutManager(
                    it.context, LinearLayoutManager.HORIZONTAL, false
                )
                it.adapter = adapter
                val _adapter = it.adapter as StickerSelectAdapter
                _adapter.stickerChangeListener = stickerChangeListener
            }
        }
        /**
         * Scrolls to the sticker that is animating on the canvas, so the strip matches the edit
         * view after a reload.
         */
        selectedIndex = findSelectedIndex()
        if (selectedIndex != -1) {
            scrollToPosition(selectedIndex)
        }
    }

    /**
     * Runs from onActivityCreated, after onCreateView has set the view, so the lookup can succeed.
     */
    private fun bindStickerList() {
        stickerRecyclerView = view?.findViewById(R.id.stickerSelectRecycleView)
    }

    /**
     * The "progressBar" payload routes to the partial bind, which updates only the download
     * widgets and does not reload the thumbnail. Plain StickerItems are ignored.
     */
    private fun updateProgress(guid: String, progress: Float) {
        val indexOfGuid = indexOfGuid(guid)
        val item = stickerItems[indexOfGuid]
        if (item is InPlaceStickerItem) {
            item.progress = progress
            adapter.notifyItemChanged(indexOfGuid, "progressBar")
        }
    }

    /**
     * Linear scan of the stored promotion order; the result is stored as isPromote.
     */
    private fun isOrderedGuid(input: String): Boolean {
        IAPPrefHelper.getPromoteAnimationStickerListOrder()?.list?.let {
            it.forEach { guid ->
                if (guid == input) return true
            }
        }
        return false
    }

    /**
     * Runs after the store fetch. If the database returns any rows (at most pendingGuids.size of
     * them), each pending guid's list item is registered in itemsByGuid with URL and size from its
     * metadata. Entries without a URL are dropped again. The download then goes through
     * downloadSticker, which errors if the guid was not registered.
     */
    private fun queryPendingStickers(guid: String, list: List<*>): SingleSource<KeyValue.FileValue> {
        val count = pendingGuids.size
        val localList = QuaviRioDao.queryTemplates(database, query, count)

        if (!localList.isNullOrEmpty()) {
            pendingGuids.forEach {
                val index = indexOfGuid(it)
                itemsByGuid[it] = stickerItems[index]
                val item = itemsByGuid[it]
                item?.run {
                    val metadata = QuaviRioMetadataDao.queryMetadata(database, 0, it)
                    url = metadata?.downloadUri?.toString() ?: ""
                    fileSize = metadata?.downloadFileSize ?: 0
                }
                if (itemsByGuid[it]?.url.isNullOrBlank()) {
                    itemsByGuid.remove(it)
                }
            }
        }

        return downloadSticker(guid)
    }

    private fun sendUseMinerixEvent(guid: String) {
        Log.d("XOXO","sendUseMinerixEvent: ")
    }

    /**
     * Removes only InPlaceStickerItem rows. The clicker is told first, then the map and list
     * entries are dropped before notifyItemRemoved, so the adapter sees the shorter list.
     */
    private val adapterListener = object : StickerRemoveListener {
        override fun onRemove(position: Int) {
            val item = stickerItems[position]
            if (item is InPlaceStickerItem) {
                animationStickClicker.onGuidChosen(item.guid)
                itemsByGuid.remove(item.guid)
                stickerItems.removeAt(position)
                adapter.notifyItemRemoved(position)
                if (!hasReadyAnimatedSticker) {
                    animationStickClicker.onReset()
                }
            }
        }
    }

    private fun openDatabase(): SQLiteDatabase = DatabaseHelper.getDatabase()!!

    /**
     * Used when an item has no URL yet. The store response drives a switch to the io scheduler,
     * and queryPendingStickers then fills in the URL before the real download.
     */
    private fun downloadFromStore(guid: String): Single<KeyValue.FileValue> =
        IAPWebStoreHelper.fetchTemplateList("2.0").observeOn(Schedulers.io())
            .flatMap { list -> queryPendingStickers(guid, list) }

    /**
     * The target is "<downloadFolder><guid>.zip"; for guid abc that is downloadFolder + "abc.zip".
     * The handle key "animation_"+guid is the same key the load methods pass to
     * DownloadHandles.findHandle to restore progress. Progress is observed before the handle's
     * completion Single is returned. Any exception becomes Single.error, so the subscriber's error
     * branch shows the dialog.
     */
    private fun downloadSticker(guid: String): Single<KeyValue.FileValue> {
        return try {
            val item = itemsByGuid[guid] ?: throw RuntimeException("guid is not in list")
            val targetFile = File(AnimationMultiLayer.getDownloadFolder() + File(guid + ".zip").name)
            val handle = AnimatedHelper.createDownloadHandle(
                item.url, targetFile.name, targetFile.parent,
                CommonUtils.getDownloadKey("animation_" + guid), item.fileSize,
                NetworkTaskManager.TaskPriority.NORMAL
            )
            observeDownload(handle, item)
            handle.observeDefault()
        } catch (e: Exception) {
            Single.error(e)
        }
    }

    /**
     * Posts to the main thread because the dialog needs the UI thread.
     */
    private fun showDownloadError(position: Int) {
        PfCommon.runOnMainThread {
            showDownloadErrorDialog(position)
        }
    }

    private fun showDownloadErrorDialog(position: Int) {
        // getAndSet keeps a second dialog from stacking. Both buttons and any other dismissal
        // clear the flag, and retry re-runs the click for the same position.
        if (ConditionalGuards.isFragmentAdded(this) && ConditionalGuards.isActivityAlive(activity) && !dialogShowing.getAndSet(true)) {
            // Shown only while the fragment is added and the activity alive. The message is the
            // no-network text when offline, otherwise the download-failed text.
            AlertDialog.ThemedBuilder(activity!!)
                .setNoTitleStyle()
                .setNegativeButton(R.string.dialog_Ok) { _, _ -> dialogShowing.set(false) }
                .setPositiveButton(R.string.more_retry) { _, _ ->
                    dialogShowing.set(false)
                    onStickerItemClick(position)
                }
                .setMessage(if (NetworkUtils.isNetworkAvailable()) R.string.library_picker_template_download_fail else R.string.network_not_available)
                .setOnDismissListener { dialogShowing.set(false) }
                .show()
        }
    }

    /**
     * Returns at once if the list already has items, so only the first load adds presets; later
     * resumes only append through loadDownloadedStickers. An item counts as downloaded when the
     * download folder has an entry named by its guid, which is the folder saveDownloadedSticker
     * unzips into.
     */
    fun loadPresetStickers() {
        if (stickerItems.isNotEmpty()) return
        val files = File(AnimationMultiLayer.getDownloadFolder()).run {
            val fileNameList = ArrayList<String>()
            listFiles()?.forEach { file -> fileNameList.add(file.name) }
            fileNameList
        }

        presetGuids.forEach {
            StickerItem(
                it,
                AnimationMultiLayer.getPresetFolder() + it + File.separator + "thumbnail.png",
                AnimationMultiLayer.getPresetFolder() + it + File.separator + "image.png",
                false,
                true, true
            ).run {
                stickerItems.add(this)
            }
        }
        // Pending guids in the promotion order are skipped here; loadDownloadedStickers appends
        // those later in promotion order.
        val orderedGuids = IAPPrefHelper.getPromoteAnimationStickerListOrder()?.list
        pendingGuids.forEach {
            if (orderedGuids != null && orderedGuids.contains(it))
                return@forEach
            val existingHandle = DownloadHandles.findHandle(
                CommonUtils.getDownloadKey("animation_$it")
            )
            // A live handle means a download from an earlier session or screen is still running,
            // so the row resumes with its progress and busy state.
            val existingPercent = (existingHandle?.progress ?: 0).toFloat()
            val downloading = existingHandle != null
            InPlaceStickerItem(
                it,
                AnimationMultiLayer.getPresetFolder() + it + File.separator + "thumbnail.png",
                AnimationMultiLayer.getDownloadFolder() + it + File.separator + "image.png",
                false,
                true, files.contains(it),
                progress = existingPercent,
                isDownloading = downloading
            ).run {
                stickerItems.add(this)
            }
        }
    }

    /**
     * Appends database templates not yet listed. It relies on loadPresetStickers having run first,
     * because the count and the skip checks assume presets are already in the list.
     */
    @WorkerThread
    fun loadDownloadedStickers() {
        val files = File(AnimationMultiLayer.getDownloadFolder()).run {
            val fileNameList = ArrayList<String>()
            listFiles()?.forEach { file -> fileNameList.add(file.name) }
            fileNameList
        }

        // Limits the query to templates not yet shown; presets are not database rows. With 10
        // templates and 2 presets plus 3 others listed, it asks for 10 - (5 - 2) = 7.
        val stickerCount = QuaviRioDao.countTemplates(database, query) - (stickerItems.size - presetGuids.size)

        val itemMap = LinkedHashMap<String, StickerItem>()

        QuaviRioDao.queryTemplates(database, query, stickerCount)?.let { result ->
            if (result.isEmpty()) return@let

            // Walks the result from last to first, so itemMap and the final tail follow reverse
            // query order.
            val iterator = result.listIterator(result.size)

            while (iterator.hasPrevious()) {
                val item = iterator.previous()
                // skip guids already queued for download or already listed
                if (itemsByGuid.containsKey(item.guid) || indexOfGuid(item.guid) != -1)
                    continue
                // skip guids already added as preset items
                if (presetGuids.contains(item.guid))
                    continue
                // Rows without unzipped metadata are skipped entirely.
                item.unzippedMetadata?.run {
                    val imagePath = AnimationMultiLayer.getDownloadFolder() + item.guid + File.separator +
                            "image.png"
                    val unzippedMetadata = this
                    val imageFile = unzippedMetadata.getFile(UnzippedAnimationMetadata.FileType.IMAGE)
                    val thumbnailFile =
                        unzippedMetadata.getFile(UnzippedAnimationMetadata.FileType.THUMBNAIL)
                    val metadata = QuaviRioMetadataDao.queryMetadata(database,item.id,item.guid)
                    val downloadThumbnailPath = metadata?.thumbnailUri?.toString() ?: ""
                    // Thumbnail source: pending guids use the bundled preset copy, unzipped guids
                    // use the downloaded thumbnail, and all others use the remote URI from
                    // metadata.
                    val itemThumbnailPath = when {
                        pendingGuids.contains(item.guid) -> AnimationMultiLayer.getPresetFolder() +
                                item.guid + File.separator + "thumbnail.png"
                        files.contains(item.guid) -> AnimationMultiLayer.getDownloadFolder() +
                                item.guid + File.separator + "thumbnail.png"
                        else -> downloadThumbnailPath
                    }
                    val metadata2 = QuaviRioMetadataDao.queryMetadata(database,item.id,item.guid)
                    val isFreeTry = metadata2?.isFreeTry ?: false
                    // Only free-try templates are listed, except on a Play Store build, where
                    // every row passes this check.
                    if (isFreeTry || CommonUtils.isPlayStoreBuild()) {
                        val orderedGuid = isOrderedGuid(item.guid)
                        val existingHandle = DownloadHandles.findHandle(
                            CommonUtils.getDownloadKey("animation_${item.guid}")
                        )
                        val existingPercent = (existingHandle?.progress ?: 0).toFloat()
                        val downloading = existingHandle != null
                        // Both image and thumbnail on disk make a ready plain item pointing at the
                        // unzipped image; otherwise a downloadable row is made and registered for
                        // download when its URL is non-blank.
                        val stickerItem =
                            if (imageFile != null && imageFile.exists() && thumbnailFile != null && thumbnailFile.exists()) {
                                StickerItem(
                                    item.guid, itemThumbnailPath, imageFile.path, orderedGuid,
                                    isFreeTry, true
                                )
                            } else {
                                InPlaceStickerItem(
                                    item.guid,
                                    itemThumbnailPath,
                                    imagePath,
                                    orderedGuid,
                                    isFreeTry,
                                    files.contains(item.guid),
                                    progress = existingPercent,
                                    isDownloading = downloading
                                ).apply {
                                    val md = QuaviRioMetadataDao.queryMetadata(database,item.id,item.guid)
                                    url = md?.downloadUri?.toString() ?: ""
                                    fileSize = md?.downloadFileSize ?: 0
                                    if (url.isNotBlank())
                                        itemsByGuid[item.guid] = this
                                }
                            }
                        // Always the metadata thumbnail URI, even when the shown thumbnail is a
                        // local file.
                        stickerItem.localPath = downloadThumbnailPath
                        itemMap[item.guid] = stickerItem
                    }
                }
            }
        }

        // Promoted guids are appended first, in the stored promotion order, and taken out of
        // itemMap so they are not added twice.
        IAPPrefHelper.getPromoteAnimationStickerListOrder()?.list?.let {
            it.forEach { guid ->
                itemMap[guid]?.let { item ->
                    stickerItems.add(item)
                    itemMap.remove(guid)
                }
            }
        }

        // The remaining guids keep itemMap order; pending guids are left out.
        itemMap.entries.forEach {
            if (!pendingGuids.contains(it.key))
                stickerItems.add(it.value)
        }
    }

    /**
     * Linear search; returns -1 when the guid is null or not listed.
     */
    fun indexOfGuid(guid: String?): Int {
        stickerItems.forEachIndexed { index, item -> if (item.guid == guid) return index }
        return -1
    }

    /**
     * Scans the canvas rectangles from index currentObjCount down to 0 and stops at the first
     * animating EffectRectangle. Its list index is returned, or -1 if that sticker is not in the
     * list.
     */
    fun findSelectedIndex(): Int {
        for (index in photoEditView.currentObjCount downTo 0) {
            val sticker = photoEditView.textureRectangleList[index]
            if (sticker is EffectRectangle && sticker.isAnimating)
                return indexOfGuid(sticker.guid)
        }
        return -1
    }

    /**
     * True only for listed stickers that are not free-try.
     */
    fun isStickerAvailable(guid: String?): Boolean {
        val index = indexOfGuid(guid)
        return index >= 0 && index < stickerItems.size && !stickerItems[index].isFreeTry
    }

    /**
     * Out-of-range positions are ignored. For a missing sticker it records pendingPosition and
     * starts one download per guid; it expects such rows to be InPlaceStickerItem. On success it
     * scrolls only if the user has not clicked elsewhere meanwhile. In both branches the next two
     * items are prefetched. The dialog's retry calls this again with the same position.
     */
    @SuppressLint("CheckResult")
    fun onStickerItemClick(position: Int) {
        if (position >= stickerItems.size || position < 0)
            return

        stickerItems[position].apply {
            Log.d("StickerSubMenuFragment", "onStickerItemClick(): sticker guid = $guid")
            if (!isDownloaded) {
                pendingPosition = position
                val guid = guid

                if (!downloadingGuids.contains(guid)) {
                    val localItem = this as InPlaceStickerItem
                    if (!localItem.isDownloading) {
                        localItem.isDownloading = true
                        downloadingGuids.add(guid)
                        prepareSticker(this)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally { finishDownload(localItem) }
                            .subscribe(
                                {
                                    if (pendingPosition == position) {
                                        if (animationStickClicker.hasFileForGuid(stickerPath, guid)) {
                                            scrollToPosition(position)
                                            sendUseMinerixEvent(guid)
                                        }
                                    }
                                },
                                { e ->
                                    Log.e(
                                        "StickerSubMenuFragment",
                                        "download error",
                                        e
                                    )
                                    showDownloadError(position)
                                })
                    }
                }
                downloadRelatedStickers(this, position)
            } else {
                downloadRelatedStickers(this, position)
                if (animationStickClicker.hasFileForGuid(stickerPath, guid)) {
                    scrollToPosition(position)
                    sendUseMinerixEvent(guid)
                }
            }
        }
    }

    fun clearPendingPosition() {
        pendingPosition = -1
    }

    /**
     * Order follows the canvas rectangle list, and the set drops duplicate guids. Only listed
     * non-free-try stickers are included.
     */
    fun collectStickerGuids(): LinkedHashSet<String> {
        return LinkedHashSet<String>().apply {
            photoEditView.textureRectangleList.forEach {
                if (it is EffectRectangle && it.isAnimating && isStickerAvailable(it.guid)) {
                    it.guid?.let { guid -> add(guid) }
                }
            }
        }
    }

    /**
     * Needs the adapter, so it must come after the first successful load.
     */
    fun setRemoveMode(isRemove: Boolean) {
        adapter.setRemoveMode(isRemove)
    }

    /**
     * Clearing pendingPosition keeps a download that finishes later from jumping the strip back to
     * an older click.
     */
    fun scrollToPosition(position: Int) {
        selectedIndex = position
        pendingPosition = -1
        stickerRecyclerView?.run {
            scrollToPosition(position)
        }
    }

    /**
     * Progress values arrive on the main thread and are forwarded as fractions; the empty
     * consumers discard completion and errors, which reach the caller through the handle's own
     * Single.
     */
    @SuppressLint("CheckResult")
    fun observeDownload(downloadHandle: FileDownloader?, stickerItem: StickerItem) {
        downloadHandle
            ?.observeProgress(
                { value ->
                    updateProgress(stickerItem.guid, value.doubleValue.toFloat())
                },
                AndroidSchedulers.mainThread()
            )
            ?.subscribe(Functions.emptyConsumer(), Functions.emptyConsumer())
    }

    fun onGuidInfo(activity: FragmentActivity?, guidInfo: String) {
        rootFragment.showIapPage(null)
    }

    /**
     * Binds the RecyclerView once the view from onCreateView exists.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindStickerList()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        subMenuView = inflater.inflate(R.layout.animation_submenu_sticker, container, false)
        return subMenuView
    }

    /**
     * Disposing stops a reload still in flight from binding into a destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        pendingPosition = -1
        resumeDisposable?.dispose()
    }

    override fun onResume() {
        super.onResume()
        DialogManager.getInstance().showMessage(activity, null, 500)
        // Reloads on every resume on the io scheduler, then binds on the main thread. The loading
        // dialog is hidden after both success and error. The adapter is detached while the list
        // is filled and attached again afterwards.
        stickerRecyclerView?.adapter = null
        // map swaps the Boolean for the shared stickerItems list. On error the earlier adapter, if
        // any, is attached again so the strip is not left empty.
        resumeDisposable = loadStickerList()
            .subscribeOn(Schedulers.io())
            .map { stickerItems }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { DialogManager.getInstance().hideUnlessLocked(activity) }
            .subscribe(
                { list ->
                    setupAdapter(list)
                },
                { if (::adapter.isInitialized) stickerRecyclerView?.adapter = adapter })
    }

    /**
     * With no URL it goes through the store route, which resolves the URL; otherwise it downloads
     * directly. The Boolean is the unzip result, and a false still reaches the success callback.
     */
    fun prepareSticker(stickerItem: StickerItem): Single<Boolean> {
        return (if (stickerItem.url.isEmpty()) {
            downloadFromStore(stickerItem.guid)
        } else {
            downloadSticker(stickerItem.guid)
        }).map { saveDownloadedSticker(stickerItem, it) }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Unzips into a folder named by the guid (the name the load methods check), deletes the zip
     * and marks the item downloaded. Any exception yields false and leaves isDownloaded unchanged.
     */
    private fun saveDownloadedSticker(stickerItem: StickerItem, it: KeyValue.FileValue): Boolean {
        try {
            val targetFile = File(AnimationMultiLayer.getDownloadFolder() + stickerItem.guid)
            ZipUtils.unzipFile(targetFile, it.file) ?: throw RuntimeException("unzip failed")
            if (it.file.exists()) QueryConstants.deleteFile(it.file)
            stickerItem.isDownloaded = true
            return true
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Prefetches up to two following items with the same duplicate guards as a click. An error
     * reports the clicked position, so retry re-runs the click for that item and not the
     * neighbour.
     */
    fun downloadRelatedStickers(stickerItem: StickerItem, position: Int) {
        for (item in findNeighborItems(stickerItem)) {
            if (!item.isDownloaded) {
                val guid = item.guid
                if (!downloadingGuids.contains(guid)) {
                    val localItem = item as InPlaceStickerItem
                    if (!localItem.isDownloading) {
                        localItem.isDownloading = true
                        downloadingGuids.add(guid)
                        prepareSticker(item)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally { finishDownload(localItem) }
                            .subscribe({ }, { e ->
                                Log.e("StickerSubMenuFragment", "download error", e)
                                showDownloadError(position)
                            })
                    }
                }
            }
        }
    }

    /**
     * Runs from doFinally after success or error. It clears the busy flag, rebinds the whole row
     * to show the final state, and frees the guid so a later click can retry.
     */
    fun finishDownload(itemToUpdate: InPlaceStickerItem) {
        itemToUpdate.isDownloading = false
        val index = indexOfGuid(itemToUpdate.guid)
        if (stickerItems[index] is InPlaceStickerItem) {
            adapter.notifyItemChanged(index)
        }
        downloadingGuids.remove(itemToUpdate.guid)
    }

    fun onStickerAdded(addedGuid: String) {
        AnimatedHelper.handleStickerAdded(
            stickerItems,
            collectStickerGuids(),
            rootFragment,
            addedGuid
        )
    }

    // the two items that follow the target in the list
    fun findNeighborItems(targetItem: StickerItem): List<StickerItem> {
        val neighbors = mutableListOf<StickerItem>()
        // An unknown target gives index -1, so the first two items are returned. With 5 items and
        // the target at index 3, only index 4 is returned.
        val index = stickerItems.indexOfFirst { it.guid == targetItem.guid }
        if (index + 1 < stickerItems.size)
            neighbors.add(stickerItems[index + 1])
        if (index + 2 < stickerItems.size)
            neighbors.add(stickerItems[index + 2])
        return neighbors
    }

    /**
     * Presets must load before downloaded stickers; both mutate stickerItems off the main thread
     * before the adapter is rebound.
     */
    fun loadStickerList(): Single<Boolean> {
        return Single.fromCallable {
            loadPresetStickers()
            loadDownloadedStickers()
            true
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Reads the fragment's list directly, so it sees adds and removes as soon as they are
     * notified.
     */
    class StickerSelectAdapter(
        private val context: Context,
        private var stickerList: List<StickerItem>,
        val isNotSubscribed: Boolean,
        val removeListener: StickerRemoveListener
    ) : RecyclerView.Adapter<StickerSelectAdapter.StickerViewHolder>() {
        private val viewThrottler = ViewThrottler()
        private var removeMode = false
        lateinit var stickerChangeListener: OnStickerChangeListener

        override fun getItemCount(): Int {
            return stickerList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.animation_sticker_item, parent, false)
            return StickerViewHolder(view)
        }

        fun onItemClick(position: Int, view: View) {
            stickerChangeListener.onStickerClick(position)
        }

        private fun onItemLongClick(position: Int, view: View): Boolean {
            stickerChangeListener.onStickerLongClick(position)
            return true
        }

        private fun onDeleteClick(position: Int, view: View) {
            removeListener.onRemove(position)
        }

        /**
         * Download widgets have three states: downloaded hides both, downloading shows the
         * progress container, and otherwise the download button shows. Plain items never show
         * either.
         */
        override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
            val steakHolder = stickerList[position]
            ImageUtils2.loadInto(
                steakHolder.thumbPath,
                holder.thumbnail,
                R.drawable.img_preloading_animation,
                true
            )
            if (steakHolder is InPlaceStickerItem) {
                if (steakHolder.isDownloaded) {
                    holder.downloadContainer.visibility = View.GONE
                    holder.downloadButton.visibility = View.GONE
                } else if (steakHolder.isDownloading) {
                    holder.downloadContainer.visibility = View.VISIBLE
                    holder.downloadButton.visibility = View.GONE
                    holder.progressBar.progress = (steakHolder.progress * 100).toInt()
                } else {
                    holder.downloadContainer.visibility = View.GONE
                    holder.downloadButton.visibility = View.VISIBLE
                }
            } else {
                holder.downloadContainer.visibility = View.GONE
                holder.downloadButton.visibility = View.GONE
            }

            // The hot marker is shown only for non-free-try stickers, and only when
            // FeatureTrialHelper.isPremiumExportAllowed() returns true.
            if (!steakHolder.isFreeTry && FeatureTrialHelper.isPremiumExportAllowed()) {
                holder.hotIcon.visibility = View.VISIBLE
            } else {
                holder.hotIcon.visibility = View.GONE
            }

            // Listeners capture the position at bind time and are reset on each full bind.
            holder.itemView.setOnClickListener { view -> onItemClick(position, view) }
            holder.itemView.setOnLongClickListener { view -> onItemLongClick(position, view) }

            // The delete icon appears only in remove mode, and only for removable, downloaded
            // items; clicks are throttled.
            if (steakHolder.isRemoval && steakHolder.isDownloaded && removeMode) {
                holder.deleteIcon.visibility = View.VISIBLE
                holder.deleteIcon.setOnClickListener (
                    viewThrottler.throttleClick { view -> onDeleteClick(position, view) }
                )
            } else {
                holder.deleteIcon.visibility = View.GONE
            }
        }

        /**
         * A non-empty payload comes from updateProgress, which sends one only for
         * InPlaceStickerItem rows, so the cast holds. Only the download widgets are refreshed.
         */
        override fun onBindViewHolder(holder: StickerViewHolder, position: Int, payloads: MutableList<Any>) {
            if (payloads.isEmpty()) {
                this.onBindViewHolder(holder, position)
            } else {
                val item = stickerList[position] as InPlaceStickerItem
                if (item.isDownloaded) {
                    holder.downloadContainer.visibility = View.GONE
                    holder.downloadButton.visibility = View.GONE
                } else if (item.isDownloading) {
                    holder.downloadContainer.visibility = View.VISIBLE
                    holder.downloadButton.visibility = View.GONE
                    holder.progressBar.progress = (item.progress * 100).toInt()
                } else {
                    holder.downloadContainer.visibility = View.GONE
                    holder.downloadButton.visibility = View.VISIBLE
                }
            }
        }

        /**
         * Rebinds every row so delete icons appear or hide.
         */
        fun setRemoveMode(isRemove: Boolean) {
            removeMode = isRemove
            notifyDataSetChanged()
        }

        /**
         * Looks up each child view once per holder, so binding does no lookups.
         */
        class StickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val thumbnail = itemView.findViewById<ImageView>(R.id.sticker_icon)
            val downloadContainer = itemView.findViewById<View>(R.id.sticker_download_container)
            val progressBar = itemView.findViewById<ProgressBar>(R.id.sticker_progress)
            val downloadButton = itemView.findViewById<View>(R.id.sticker_download_button)
            val hotIcon = itemView.findViewById<View>(R.id.sticker_hot_icon)
            val deleteIcon = itemView.findViewById<View>(R.id.sticker_delete_icon)
        }
    }

    interface StickerRemoveListener {
        fun onRemove(position: Int)
    }
}
