/*
 * Supplies a RecyclerView of looks and, when the current mode is a CategoryMode, builds its rows
 * from that mode's look list, with each expanded CollectionLookItem followed by its children as
 * extra positions. For any other mode, counting, item lookup and reloading go to
 * LooksImageAdapter. CategoryMode runs a pipeline: category metadata, then look ids, then template
 * ids, then resolved LookItems. On the main thread it then refills the adapter's lists and its own
 * list, and afterwards refreshes the grid and fires the load listener. The adapter keeps a cache
 * of the ordered list, and applyLooksToAdapter clears it so the next read rebuilds from the
 * refilled list.
 */
package looks

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import threading.ThreadUtils
import com.torletro.youcammakeup.BaseFragmentActivity
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.template.TemplateUtils
import com.torletro.youcammakeup.unit.pelnevel.DefaultLookSource
import com.torletro.youcammakeup.unit.pelnevel.PelneVelAdUnitItem
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit.LookType
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupLooksBottomToolbar
import com.google.common.collect.ImmutableList
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.ViewThrottler2
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.common.rx.ErrorHandler
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import looks.LooksImageAdapter.BaseLookMode
import looks.LooksImageAdapter.CollectionLookItem
import looks.LooksImageAdapter.LookItem
import looks.LooksImageAdapter.LookPage
import looks.LooksImageAdapter.OnItemClickListener
import looks.LooksImageAdapter.OnItemLongClickListener
import io.reactivex.Single
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class LookPanelAdapter(
    val context: Context?,
    gridView: RecyclerView,
    val clickListener: OnItemClickListener,
    longClickListener: OnItemLongClickListener,
    val throttle: ViewThrottler2
) : LooksImageAdapter<LookItem>(context, gridView, clickListener, longClickListener, throttle) {

    /**
     * Holds the last result of getVisibleOrderedItems; it stays valid only while cachedSource is
     * the same list object as the mode's cachedLooks and that list's size still equals
     * cachedCount.
     */
    private var cachedItems: List<LookItem>?=null
    private var cachedSource: List<LookItem>?=null
    private var cachedCount = 0

    /**
     * The init result is ignored; this only tells the RecyclerView to rebind, and it runs from
     * buildLoadCompletable's doOnSuccess on the main thread.
     */
    private fun reloadItems(initResult: CategoryMode.InitLooksResult){
        notifyDataSetChanged()
    }

    // Reuses the last ordered list while the mode's look list is unchanged
    private fun resolveItems(current: CategoryMode):List<LookItem>{
        val cachedLooks = current.cachedLooks
        // CategoryMode refills the same mutable list object in place, so identity alone cannot
        // detect a reload; the size check and the null written by applyLooksToAdapter are what
        // force a rebuild.
        return if (cachedSource === cachedLooks && cachedItems!=null && cachedLooks.size == cachedCount){
            cachedItems!!
        }else{
            val items = getVisibleOrderedItems(cachedLooks)
            cachedSource = cachedLooks
            cachedItems = items
            cachedCount = cachedLooks.size
            items
        }
    }

    /**
     * For a CategoryMode this starts an asynchronous load instead of the base reload; the grid is
     * refreshed later from refreshGrid once loading finishes.
     */
    override fun reloadLooks() {
        val current = currentMode
        if (current is CategoryMode){
            current.subscribeLooks(mContext, WeakReference(this))
        }else{
            super.reloadLooks()
        }
    }

    /**
     * Category loading runs before the base load, so the mode's looks and the adapter lists are
     * already filled when the base class reads them; for other modes the Completable finishes at
     * once.
     */
    override fun loadLooksFromMode(forceUpdateCollection: Boolean): Single<LookPage> {
        return buildLoadCompletable().andThen(super.loadLooksFromMode(forceUpdateCollection))
    }

    /**
     * Uses getLookCount rather than the top-level list size, so children of expanded collections
     * get rows of their own.
     */
    override fun getItemCount(): Int {
        return getLookCount()
    }

    override fun getAllLooks(): List<LookItem> {
        val current = currentMode
        return if (current is CategoryMode){
            resolveItems(current)
        }else{
            getVisibleOrderedItems(super.getAllLooks())
        }
    }

    override fun getLookCount(): Int {
        val current = currentMode
        return if (current is CategoryMode){
            // Each top-level item counts once, and an expanded collection adds its children; for
            // [A, C expanded with 3 children, B] the count is 1 + (1 + 3) + 1 = 6.
            var count=0
            val iterator = resolveItems(current).iterator()
            while (iterator.hasNext()) {
                count += 1
                val item = iterator.next()
                if (item !is CollectionLookItem) continue

                val isExpand = item.isExpanded
                if (isExpand){
                    val list = item.items
                    count+=list.size
                }
            }

            count
        }else{
            super.getLookCount()
        }
    }

    /**
     * Walks the list with the same flattening as getLookCount; for [A, C expanded with X and Y,
     * B], A=0, C=1, X=2, Y=3, B=4, because the inner loop advances count for each child and then
     * count grows once more for the next top-level item.
     */
    fun itemAt(position: Int, current: CategoryMode):LookItem{
        var count = 0
        var result: LookItem? = null
        val iterator = resolveItems(current).iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()

            if (position == count) {
                result = item
                break
            }

            if (item is CollectionLookItem) {
                val isExpand = item.isExpanded
                if (isExpand){
                    val list = item.items
                    var inCollection = false
                    val iterator = list.iterator()
                    while (iterator.hasNext()) {
                        count += 1
                        val inCollectionItem = iterator.next()
                        if (position == count) {
                            result = inCollectionItem
                            inCollection = true
                            break
                        }
                    }

                    if (inCollection) break
                }
            }
            count += 1
        }

        // Positions past the flattened end produce a placeholder item with an EMPTY payload
        // instead of null.
        return result ?: LookItem(YMKPrimitiveData.Payload2.EMPTY)
    }

    override fun getItem(position: Int): LookItem? {
        // Negative positions never reach itemAt or the base class; they get an EMPTY placeholder.
        if (position < 0) {
            return LookItem(YMKPrimitiveData.Payload2.EMPTY)
        }
        val current = currentMode
        return if (current is CategoryMode){
            itemAt(position, current)
        }else{
            super.getItem(position)
        }
    }

    /**
     * The Single from loadLooks already switches to the main thread before applying results, so
     * reloadItems also runs there; ignoreElement drops the InitLooksResult so this can be chained
     * with andThen.
     */
    fun buildLoadCompletable(): Completable {
        val current = currentMode
        return if (current is CategoryMode){
            current.loadLooks(WeakReference(this))
                .doOnSuccess { reloadItems(it) }
                .ignoreElement()
        }else{
            Completable.complete()
        }
    }

    /**
     * Holds the looks of one category, where an id of -1 selects the default category; looks and
     * initResult change only in applyLooksToAdapter, which runs after the pipeline's switch to the
     * main thread.
     */
    open class CategoryMode(val categoryId: Long) : BaseLookMode("natural"){

        companion object {
            /**
             * Reports empty both before any result has been applied and when the applied result
             * has no looks.
             */
            private fun isInitResultEmpty(mode: CategoryMode): Boolean {
                return if (mode.initResult == null) {
                    true
                } else CollectionUtils.isCollectionEmpty(mode.initResult!!.looks)
            }
        }

        /**
         * These modes filter the look ids fetched for the category and are passed by name when
         * fetching default guids.
         */
        val supportModes = listOf(PanelDataCenter.SupportMode.ALL, PanelDataCenter.SupportMode.EDIT)

        private var looks = mutableListOf<LookItem>()
        private var initResult: InitLooksResult?=null

        /**
         * Returns the mutable list itself, not a copy, which is why the adapter's cache compares
         * by identity and size.
         */
        val cachedLooks: List<LookItem>
            get() = looks

        data class InitLooksResult(val looks: List<Pair<PelneVelUnit.LookId, LookItem>>, val favoriteIds: List<String>)

        fun subscribeLooks(context: Context, adapterReference: WeakReference<LookPanelAdapter>){
            /**
             * Loading runs on the scheduler from Schedulers.io(), and the result is delivered on
             * AndroidSchedulers.mainThread(). The subscription is tied to the activity's disposables only when the
             * context is a BaseFragmentActivity.
             */
            val d = loadLooks(adapterReference)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Runs after applyInitResult has already refilled the adapter inside
                    // loadLooks; errors go to ErrorHandler.DEFAULT and skip this step.
                    refreshGrid(adapterReference, it)
                }, ErrorHandler.DEFAULT)

            if (context is BaseFragmentActivity) context.addDisposable(d)
        }

        /**
         * The metadata, id and resolution steps run on the subscriber's scheduler, which
         * subscribeLooks sets to io; the final map runs on the main thread so adapter state is
         * changed only there.
         */
        open fun loadLooks(adapterReference: WeakReference<LookPanelAdapter>): Single<InitLooksResult> {
            return getCategoryMetadata()
                .flatMap {
                    loadCategoryMetadataLooks(it)
                }
                .flatMap {
                    loadCategoryLooks(it)
                }
                .map {
                    buildInitResult(it)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .map { applyInitResult(adapterReference, it) }
        }

        private fun loadCategoryMetadataLooks(categoryMetadata: PelneVelUnit.CategoryMetadata): Single<ArrayList<PelneVelUnit.LookId>> {
            return PelneVelUnit.getLookIds(categoryMetadata, supportModes, false)
                .map { buildCategoryLooks(categoryMetadata, it) }
        }

        /**
         * Default-source guids whose category id matches this category come first as DEFAULT ids,
         * and the fetched ids follow in their own order; duplicates are not removed.
         */
        private fun buildCategoryLooks(categoryMetadata: PelneVelUnit.CategoryMetadata, items: List<PelneVelUnit.LookId>): ArrayList<PelneVelUnit.LookId> {
            val looks = ArrayList<PelneVelUnit.LookId>()

            for (adGuid in DefaultLookSource.getGuids()) {
                val categoryId = PelneVelAdUnitItem.getCategoryId(adGuid)
                if (categoryMetadata.id == categoryId) {
                    looks.add(PelneVelUnit.LookId(adGuid, LookType.DEFAULT))
                }
            }
            looks.addAll(items)
            return looks
        }

        /**
         * The template ids returned here travel as favoriteIds and end up in the adapter's
         * pendingGuids.
         */
        private fun loadCategoryLooks(lookIds: ArrayList<PelneVelUnit.LookId>): Single<Pair<ArrayList<PelneVelUnit.LookId>, List<String>>> {
            return PanelDataCenter.getAllTemplateIdsAsync()
                .map { pairLooks(lookIds, it) }
        }

        private fun pairLooks(list: ArrayList<PelneVelUnit.LookId>, favoriteIds: List<String>): Pair<ArrayList<PelneVelUnit.LookId>, List<String>> {
            return Pair(list, favoriteIds)
        }

        private fun buildInitResult(lookData: Pair<ArrayList<PelneVelUnit.LookId>, List<String>>): InitLooksResult {
            val looks = resolveLookItems(lookData.first)
            val favoriteIds = lookData.second
            return InitLooksResult(looks, favoriteIds)
        }

        private fun applyInitResult(adapterReference: WeakReference<LookPanelAdapter>, initLookResult: InitLooksResult): InitLooksResult {
            applyLooksToAdapter(initLookResult, adapterReference)
            return initLookResult
        }

        /**
         * getAllLooks rebuilds here because applyLooksToAdapter nulled the cache; onLoadFinish is
         * posted rather than called directly, so it runs after the current main-thread task,
         * following onLoadStart.
         */
        private fun refreshGrid(adapterReference: WeakReference<LookPanelAdapter>, @Suppress("UNUSED_PARAMETER") initLookResult: InitLooksResult){
            val adapter = adapterReference.get()
            if (adapter != null) {
                adapter.setLooks(adapter.getAllLooks())
                adapter.loadListener.onLoadStart()

                ThreadUtils.postToMainThread { notifyAdapterListener(adapterReference) }
            }
        }

        /**
         * Does nothing if the adapter has been collected before the posted task runs.
         */
        private fun notifyAdapterListener(adapterReference: WeakReference<LookPanelAdapter>){
            adapterReference.get()?.loadListener?.onLoadFinish()
        }

        fun getInitResult(): InitLooksResult? {
            return initResult
        }

        /**
         * If the adapter is gone, nothing changes, including initResult; otherwise the adapter
         * lists and this mode's list are cleared and then refilled, so the result replaces earlier
         * loads instead of adding to them.
         */
        fun applyLooksToAdapter(initResult: InitLooksResult, adapterReference: WeakReference<LookPanelAdapter>) {
            val adapter = adapterReference.get()
            if (null != adapter) {
                adapter.clearLooks()
                adapter.pendingGuids.clear()
                adapter.localLooks.clear()
                looks.clear()
                adapter.cachedItems = null
                for ((first, second) in initResult.looks) {
                    val lookItem = second
                    // In test mode non-default looks are dropped and neither deletableLooks nor
                    // frontSpecialLooks receives items; otherwise DOWNLOAD looks go to
                    // deletableLooks, every other type goes to frontSpecialLooks, and all of them
                    // are listed.
                    if (TestConfigHelper.getInstance().forceTestMode) {
                        // Test mode: only default looks are listed
                        if (first.type === LookType.DEFAULT) {
                            looks.add(lookItem)
                        }
                    } else {
                        when (first.type) {
                            LookType.DOWNLOAD -> adapter.deletableLooks.add(lookItem)
                            else -> adapter.frontSpecialLooks.add(lookItem)
                        }

                        looks.add(lookItem)
                    }
                }
                adapter.pendingGuids.addAll(initResult.favoriteIds)
                this.initResult = initResult
            }
        }

        /**
         * Reads initResult when subscribed, not when called, so it returns the DOWNLOAD guids of
         * the latest applied result, or an empty list before the first one.
         */
        override fun loadLookGuids(): Single<List<String>> {
            return Single.fromCallable(Callable{
                val looks = if (null == initResult) {
                    emptyList<String>()
                } else {
                    initResult!!.looks.filter { 
                        it.first.type === LookType.DOWNLOAD 
                    }.map { it.first.guid }
                }
                looks
            })
        }

        /**
         * Asks for default-source looks of the two fixed type names in the modes from
         * supportModes, passed as their enum names.
         */
        override fun loadDefaultGuids(): Single<List<String>> {
            val types = listOf("NATURAL", "COSTUME")
            val modes = supportModes.map { it.name }

            return PanelDataCenter.getLookIdsSingle(types, modes, YMKPrimitiveData.SourceType.DEFAULT)
        }

        override fun hasNewBadge(): Boolean {
            return false
        }

        override fun getToolbarType(): MakeupLooksBottomToolbar.LookTypeSelection {
            return MakeupLooksBottomToolbar.LookTypeSelection(getType(), categoryId)
        }

        override fun getType(): PanelDataCenter.LookType {
            return PanelDataCenter.LookType.NONE
        }

        /**
         * Evaluated on subscription, so it reflects whichever result has been applied by then.
         */
        override fun isEmpty(): Single<Boolean> {
            return Single.fromCallable(Callable{isInitResultEmpty(this)})
        }

        override fun toString(): String {
            return "category $categoryId"
        }

        fun getCategoryMetadata(): Single<PelneVelUnit.CategoryMetadata> {
            val categoryId = this.categoryId
            // -1 is the sentinel for the default category, which is returned directly without a
            // lookup.
            return if (categoryId == -1L) {
                Single.just(PelneVelUnit.getDefaultCategory())
            } else {
                PelneVelUnit.getCategoryMetadata(categoryId)
            }
        }

        /**
         * Used for both DEFAULT and DOWNLOAD ids; the payload comes from the stored look for that
         * guid.
         */
        fun addDownloadLook(targetLooks: MutableList<Pair<PelneVelUnit.LookId, LookItem>>, lookId: PelneVelUnit.LookId) {
            val payload = PanelDataCenter.getLookAssertWorkerThread(lookId.guid)
            targetLooks.add(Pair(lookId, LookItem(payload)))
        }

        /**
         * Ids without metadata are skipped; when the guid is already among the downloaded ids, the
         * payload is marked downloaded and takes its source info from the stored look.
         */
        open fun addTreeLook(targetLooks: MutableList<Pair<PelneVelUnit.LookId, LookItem>>, lookId: PelneVelUnit.LookId, downloadedLooks: List<String>) {
            val md = PelneVelUnit.getMetadata(lookId) ?: return
            val payload = TemplateUtils.createPayload(md, lookId.type === LookType.TREE_PREMIUM)
            if (downloadedLooks.contains(md.guid)) {
                payload.setDownloaded(true)
                val storedPayload = PanelDataCenter.getLookAssertWorkerThread(lookId.guid)
                payload.setSourceInfo(storedPayload.getSourceInfo())
            }
            targetLooks.add(Pair(lookId, LookItem(payload)))
        }


         /**
          * Keeps the input order and drops ids whose type is neither DEFAULT, DOWNLOAD, TREE nor
          * TREE_PREMIUM, as well as tree ids without metadata; the downloaded-id list is fetched
          * once per call.
          */
         fun resolveLookItems(lookIds: List<PelneVelUnit.LookId>): List<Pair<PelneVelUnit.LookId, LookItem> > {
            val resolvedLooks: MutableList<Pair<PelneVelUnit.LookId, LookItem>> = ArrayList<Pair<PelneVelUnit.LookId, LookItem>>()
            val downloadedLooks = getDownloadedLookIds()
            for (lookId in lookIds) {
                when (lookId.type) {
                    LookType.DEFAULT, LookType.DOWNLOAD -> {
                        addDownloadLook(resolvedLooks, lookId)
                    }
                    LookType.TREE, LookType.TREE_PREMIUM -> {
                        addTreeLook(resolvedLooks, lookId, downloadedLooks)
                    }
                    else -> {}
                }
            }
            return resolvedLooks
        }

         /**
          * Collects guids from DOWNLOAD and DEFAULT sources for the EDIT and ALL modes;
          * addTreeLook checks tree looks against this list.
          */
         open fun getDownloadedLookIds(): List<String> {
            return PanelDataCenter.getLookIdsBySupportMode(
                listOf(
                    YMKPrimitiveData.SourceType.DOWNLOAD, YMKPrimitiveData.SourceType.DEFAULT,),
                ImmutableList.of(PanelDataCenter.SupportMode.EDIT, PanelDataCenter.SupportMode.ALL),
            )
        }
    }
}
