/*
 * Splits a fixed list of keys into pages of values that load lazily. The constructor copies the
 * keys, builds pages filled with nulls and sized by the config, then prefetches pages around the
 * configured initial key. Item reads find the page holding a position and ask loadPage to fill it.
 * loadPage runs the DataLoader on the executor, writes results back on the Android main thread,
 * updates the loading and loaded sets and notifies the callbacks. keys and pages are mutable state
 * shared by remove, reloadItem and the load results, while allKeys stays fixed for slicing each
 * page's key range. Every subscription goes into disposables, which dispose releases.
 */
package lib.paging;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.pf.common.utility.ListConcats;
import com.pf.common.utility.Log;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import io.reactivex.disposables.Disposables;

import io.reactivex.Observable;

import io.reactivex.disposables.CompositeDisposable;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import validation.Preconditions2;

@SuppressWarnings("WeakerAccess")
public final class PagingUtils<K, V> {
    /**
     * Sentinel for "no position". Callers compare it with ==, so only this exact instance means
     * absent.
     */
    public static final Pair<Integer, Integer> NULL_POSITION = new Pair<>(-1, -1);
    /**
     * Immutable copy of the original keys. Page key ranges are sliced from it by pageIndex *
     * pageSize, so removals never shift which keys a page requests.
     */
    public final List<K> allKeys;
    public final DataLoader<K, V> dataLoader;
    public final PagingConfig<? extends K> config;
    public final Executor executor;

    /**
     * Default page callback that ignores loaded pages and only logs failures. setPageCallback
     * falls back to it when given null.
     */
    public final PageCallback<K, V> noOpPageCallback = new PageCallback<K, V>() {
        @Override
        public void onPageLoaded(Map<K, V> page) {
        }

        @Override
        public void onError(PageFailedException e) {
            Log.errorWithThrowable(TAG, "", e);
        }
    };

    /**
     * Default item callback that does nothing. setItemCallback falls back to it when given null.
     */
    public final ItemCallback<V> noOpItemCallback = new ItemCallback<V>() {
        @Override
        public void onListChanged(List<V> items) {
        }

        @Override
        public void onItemChanged(V oldItem, V newItem) {
        }
    };

    /**
     * Live key list, shortened by remove. Its size is the item count, and its order matches the
     * flattened pages.
     */
    public final List<K> keys = new LinkedList<>();/* init with emtpy*/
    /**
     * One list per page. Each starts full of nulls and is replaced when its load finishes, or
     * shortened by remove.
     */
    public final List<List<V>> pages = new LinkedList<>(); /* init with empty pages */
    public final Set<Integer> loadingPages = new HashSet<>();
    /**
     * Pages whose load succeeded. loadPage skips these unless forceReload is set.
     */
    public final Set<Integer> loadedPages = new HashSet<>();

    private static final String TAG = "PagingUtils";

    @NonNull
    public PageCallback<K, V> pageCallback = noOpPageCallback;

    /**
     * The setter never stores null, but this field is public, so the null checks before each use
     * still guard against direct assignment.
     */
    @Nullable
    public ItemCallback<V> itemCallback = noOpItemCallback;

    /**
     * Every load started by loadPage and reloadItem is added here, so dispose can cancel pending
     * loads.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    public PagingUtils(
            @NonNull List<K> rawKeys,
            @NonNull DataLoader<K, V> dataLoader,
            @NonNull PagingConfig<? extends K> config,
            @NonNull Executor executor) {

        this.allKeys = ImmutableList.copyOf(rawKeys);
        this.dataLoader = dataLoader;
        this.config = config;
        this.executor = executor;

        // Initial
        keys.addAll(rawKeys);
        // initPages must run before loadInitialPages, because page indices and the last page's key
        // range both depend on pages.size().
        initPages();

        // Start loading
        loadInitialPages();
    }

    public PagingUtils(
            @NonNull final List<K> rawKeys,
            @NonNull final DataLoader<K, V> dataLoader,
            @NonNull final Executor executor) {
        // Builder defaults are pageSize 10, prefetchDistance 1 and no initial key, so nothing is
        // prefetched at construction.
        this(rawKeys, dataLoader, new PagingConfig.Builder<K>().build(), executor);
    }

    @NonNull
    public Optional<V> getItem(final int position) {
        // Plain read. A page that is already loaded or loading is not requested again.
        return fetchItem(position, /* forceReload */false);
    }

    @NonNull
    public Optional<V> fetchItem(final int position, boolean forceReload) {
        // Out-of-range positions return absent without starting any load.
        if (position < 0 || position >= size()) {
            return Optional.absent();
        }

        // Find nearby page index and inter-page index
        Pair<Integer, Integer> pos = locate(position);

        // locate also returns the sentinel when the page sizes add up to less than the position.
        if (pos == NULL_POSITION) {
            return Optional.absent();
        }

        // Load a page if needed
        disposables.add(loadPage(pos.first,forceReload));

        // Returns whatever the page holds right now. Before its load finishes, that is a null
        // slot, so the result is absent and the value shows up only through a callback or a later
        // read.
        return Optional.fromNullable(pages.get(pos.first).get(pos.second));
    }

    public int size() {
        return keys.size();
    }

    public final List<V> getItems() {
        // Flattens the pages in order. Slots that have not loaded yet appear as nulls.
        return ListConcats.concatenate(pages);
    }

    public List<K> getKeys() {
        // Returns the live list rather than a copy. Editing it changes size() and locate without
        // touching pages.
        return keys;
    }

    /**
     * Computes the indices of the pages to load around a key, alternating forward and backward.
     *
     * @param centralPagingKey the key to center the prefetch on
     * @param span The total number of pages require to prefetch
     */
    public final List<Integer> computePageIndices(final K centralPagingKey, int span) {

        // Caps span at the page count by recursing once with pages.size().
        if(span > pages.size()) {
            return computePageIndices(centralPagingKey, pages.size());
        }

        List<Integer> indexList = new LinkedList<>();

        // A span of one or less yields only the page given by the key's original index in allKeys.
        if (span <= 1) {
            indexList.add(pageIndexOf(centralPagingKey));
            return indexList;
        }

        // Locate position in 'lists' first
        Pair<Integer, Integer> pos = locate(keys.indexOf(centralPagingKey));

        // The sentinel appears when the key is no longer in keys, because indexOf returns -1. The
        // fallback then uses allKeys, where a key absent there too gives -1 / pageSize, which is 0
        // for any pageSize above 1.
        if (pos == NULL_POSITION) {
            indexList.add(pageIndexOf(centralPagingKey));
            return indexList;
        } else {
            indexList.add(pos.first);

            // Decide whether to start going forward or backward
            boolean isForward;
            // An item in the back half of its page starts forward, otherwise backward. With
            // pageSize 10, in-page index 7 starts forward and 3 starts backward.
            if (pos.second >= config.pageSize / 2) {
                isForward = true;
            } else {
                isForward = false;
            }

            int remainder = span;

            // span-1 is because of indexList already contains the first one
            while (--remainder > 0) {
                // Relative shift
                int deltaIndex = remainder - span;

                // Get the current page index
                int lastIndex = indexList.get(indexList.size() - 1);
                int nextIndex;

                // Always alternatively loading next page forward or backward
                if (isForward) {
                    nextIndex = lastIndex - deltaIndex;
                } else {
                    nextIndex = lastIndex + deltaIndex;
                }
                isForward = !isForward;

                // Take the page index if it is within range
                if (nextIndex >= 0 && nextIndex < pages.size()) {
                    indexList.add(nextIndex);
                }
                // Ran past the first page, fill the rest going forward
                else if (nextIndex < 0) {
                    // Each remaining step adds the next page after the last one added. Trace with
                    // center page 0, span 3, starting backward: the step to -1 is rejected, then 1
                    // and 2 are added, giving [0, 1, 2].
                    do {
                        nextIndex = indexList.get(indexList.size() - 1);
                        indexList.add(nextIndex + 1);
                    } while (--remainder > 0);
                }
                // Ran past the last page, fill the rest going backward
                else if (nextIndex >= pages.size()) {
                    // Mirror of the case above. With 7 pages, center 5, span 5, starting forward:
                    // 6 and 4 are taken, 7 is out of range, then 3 and 2 are added.
                    do {
                        nextIndex = indexList.get(indexList.size() - 1);
                        indexList.add(nextIndex - 1);
                    } while (--remainder > 0);
                }
            }
        }

        return indexList;
    }

    public final int pageIndexOf(K item) {
        // Uses the original position, so removals do not change the result. Index 23 with pageSize
        // 10 gives page 2.
        return allKeys.indexOf(item) / config.pageSize;
    }

    /**
     * Locate an item with its page index and content index based on a given item index
     *
     * @param itemIndex the index of a desired item
     * @return a pair of page index and content index within the page, or {@link #NULL_POSITION}
     *         if not found
     */
    public final Pair<Integer, Integer> locate(int itemIndex) {
        if (itemIndex < 0 || itemIndex >= size()) {
            return NULL_POSITION;
        }

        int nextContentIndex = 0;

        // Walks pages adding up their current sizes, because removals can shorten any page. With
        // sizes [10, 9, 10], index 15 gives (1, 5).
        for (int i = 0; i < pages.size(); i++) {
            if (nextContentIndex + pages.get(i).size() > itemIndex) {
                return new Pair<>(i, itemIndex - nextContentIndex);
            } else {
                nextContentIndex += pages.get(i).size();
            }
        }

        return NULL_POSITION;
    }

    // Reset pages with empty items
    public final void initPages() {
        // Appends pages to whatever pages already holds. With 25 keys and pageSize 10, this makes
        // two full pages, then rest is 5 and a third page of 5 slots is added.
        int pageCount = allKeys.size() / config.pageSize;

        for (int i = 0; i < pageCount; i++) {
            List<V> keys = new LinkedList<>();

            for (int j = 0; j < config.pageSize; j++) {
                keys.add(null);
            }

            pages.add(keys);
        }

        final int rest = allKeys.size() - config.pageSize * pageCount;

        if (rest > 0) {
            List<V> keys = new LinkedList<>();

            for (int j = 0; j < rest; j++) {
                keys.add(null);
            }

            pages.add(keys);
            pageCount++;
        }

        Log.debug(TAG, "rawKeys size = " + allKeys.size() + " pageSize = " + config.pageSize + " pageCount = " + pageCount);

        for (int i = 0; i < pages.size(); i++) {
            Log.debug(TAG, "Page " + i + " size = " + pages.get(i).size());
        }

    }

    // Prefetch pages
    public final void loadInitialPages() {
        @Nullable
        K initialKey = config.initialKey;

        // Without an initial key nothing is prefetched, and pages load on their first read.
        if (initialKey != null) {
            // prefetchDistance counts pages, not items, and is centered on the initial key's page.
            List<Integer> indices = computePageIndices(initialKey, config.prefetchDistance);

            for (int index : indices) {
                disposables.add(loadPage(index,false));
            }
        }
    }

    public final Disposable loadPage(final int pageIndex, boolean forceReload) {
        // A loaded or in-flight page returns an already-disposed handle unless forced. A forced
        // call on an in-flight page starts a second load of it.
        if ((loadedPages.contains(pageIndex) || loadingPages.contains(pageIndex)) && !forceReload) {
            return Disposables.disposed();
        }

        loadingPages.add(pageIndex);

        final List<K> pageKeys;

        // Keys always come from allKeys, so a page requests its original keys even after removals.
        // The last page takes the remainder: with 25 keys and pageSize 10, page 2 requests indices
        // 20 to 25.
        if (pageIndex < pages.size() - 1) {
            pageKeys = allKeys.subList(pageIndex * config.pageSize, (pageIndex + 1) * config.pageSize);
        } else {
            pageKeys = allKeys.subList(pageIndex * config.pageSize, allKeys.size());
        }

        Log.debug(TAG, "loadPage " + pageIndex + " size = " + pageKeys.size());

        // The loader runs on the executor, and observeOn moves the handlers below onto the main
        // thread before they touch keys, pages and the page sets.
        return Observable.fromCallable(new Callable<Map<K, V>>() {
                        @Override
                        public Map<K, V> call() {
                            return dataLoader.load(pageKeys);
                        }
                    }
            ).subscribeOn(Schedulers.from(executor))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Map<K, V>>() {
                        @Override
                        public void accept(@NonNull Map<K, V> result) {
                            Preconditions2.checkNotNull(result);

                            List<V> pageValues = new LinkedList<>();

                            for (K key : pageKeys) {
                                if (!keys.contains(key)) {
                                    continue;
                                }
                                // A key the loader left out of the map becomes a null slot in the
                                // page.
                                pageValues.add(
                                        result.get(key)
                                );
                            }

                            // Replaces the whole page. Items removed from this page earlier are
                            // skipped, so pages stays in line with keys.
                            pages.set(pageIndex, pageValues);

                            // The sets are updated before the callbacks run, so a getItem called
                            // from a callback sees this page as loaded and does not request it
                            // again.
                            loadingPages.remove(pageIndex);
                            loadedPages.add(pageIndex);

                            // Receives the raw map, which can still include keys removed in the
                            // meantime.
                            pageCallback.onPageLoaded(result);

                            // Aggregate to items and update upper layer
                            if (itemCallback != null) {
                                // Listeners get the whole flattened list, not just the page that
                                // changed.
                                itemCallback.onListChanged(getItems());
                            }

                            Log.debug(TAG, "Page " + pageIndex + " loaded: key size = " + pageKeys.size() + " item size = " + result.size());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) {
                            // This six-argument constructor sets elementIndexAtPage to -1, marking
                            // a failure of the whole page.
                            pageCallback.onError(
                                    new PageFailedException(e, pageKeys.toString(), pages.size(), pageIndex, config.pageSize, pageKeys.size())
                            );
                        }
                    });
    }

    /**
     * Called on an executor thread with one page's keys, or with a single key from reloadItem.
     * Values are looked up by key, so any missing key reads as null.
     */
    public interface DataLoader<K, V> {
        @NonNull
        @WorkerThread
        Map<K, V> load(List<K> keys);
    }

    /**
     * Both methods are called on the main thread. onPageLoaded comes only from page loads, while
     * onError comes from both page and single-item loads.
     */
    public interface PageCallback<K, V> {
        void onPageLoaded(Map<K, V> page);

        void onError(PageFailedException e);
    }

    /**
     * onListChanged follows each page load, and onItemChanged follows each single-item reload.
     */
    public interface ItemCallback<V> {
        void onListChanged(final List<V> items);

        void onItemChanged(final V oldItem, final V newItem);
    }

    public void dispose() {
        // A disposed CompositeDisposable disposes anything added later right away, so loads
        // requested after this call are cancelled immediately.
        disposables.dispose();
    }

    /**
     * Only the first matching key is removed, matching indexOf. allKeys is left unchanged, so a
     * later load of this page still requests the key but drops it from the rebuilt page.
     */
    public boolean remove(K key) {
        if(!keys.contains(key)) {
            return false;
        }
        Pair<Integer, Integer> pair = locate(keys.indexOf(key));
       if( pair != NULL_POSITION ) {
           keys.remove(key);
           // intValue() selects remove(int index) rather than remove(Object), which would search
           // for an equal value instead.
           pages.get(pair.first).remove(pair.second.intValue());
           return true;
       }
       else {
           return false;
       }
    }

    public void setItemCallback(@Nullable ItemCallback<V> itemCallback) {
        // Null is replaced with the no-op callback, so the field normally never holds null.
        this.itemCallback = (itemCallback != null)? itemCallback : noOpItemCallback;
    }

    public void setPageCallback(@Nullable PageCallback<K, V> pageCallback) {
        this.pageCallback = (pageCallback != null)? pageCallback : noOpPageCallback;
    }

    // Refetch single item regardless pagination
    public void reloadItem(final int itemIndex) {

        if(itemIndex < 0 || itemIndex >= size()) {
            return;
        }

        final Pair<Integer,Integer>pair = locate(itemIndex);
        // The page and slot found here are used only in the error report. The success path looks
        // the position up again.
        final int pageIndex = pair.first;
        final int elementIndexAtPage = pair.second;
        // A copy of the key, so later changes to keys do not affect it while the load runs.
        final List<K> singleKey = ImmutableList.copyOf(keys.subList(itemIndex,itemIndex+1));

        disposables.add(
                Observable.fromCallable(new Callable<Map<K, V>>() {
                    @Override
                    public Map<K, V> call() {
                        return dataLoader.load(singleKey);
                    }
                }).subscribeOn(Schedulers.from(executor))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Map<K, V>>() {
                            @Override
                            public void accept(Map<K, V> result) {
                                // Null if the loader left the key out of its map.
                                final V newValue = result.get(singleKey.get(0));

                                // Writes to the item's current position, looked up again by its
                                // key. A removed item is skipped.
                                final Pair<Integer, Integer> current = locate(keys.indexOf(singleKey.get(0)));
                                if (current == NULL_POSITION) {
                                    return;
                                }
                                // set returns the previous value, which is passed to the callback
                                // as the old item.
                                final V oldValue = pages.get(current.first).set(current.second, newValue);

                                if (itemCallback != null) {
                                    itemCallback.onItemChanged(oldValue, newValue);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) {
                                pageCallback.onError(
                                        new PageFailedException(e, singleKey.toString(), pages.size(), pageIndex, elementIndexAtPage, config.pageSize, singleKey.size())
                                );
                            }
                        })
        );
    }

    /**
     * Paging configuration.
     */
    public static class PagingConfig<Key> {
        /**
         * Number of keys per page. It is the divisor in initPages and pageIndexOf and the stride
         * when slicing allKeys.
         */
        public final int pageSize;
        /**
         * Number of pages loaded around initialKey at construction, capped at the page count.
         */
        public final int prefetchDistance;

        @Nullable
        public final Key initialKey;

        public PagingConfig(final int pageSize, final int prefetchDistance, @Nullable Key initialKey) {
            this.pageSize = pageSize;
            this.prefetchDistance = prefetchDistance;
            this.initialKey = initialKey;
        }

        /**
         * Mutable builder with public fields. build copies their current values into a new config.
         */
        public static final class Builder<Key> {
            public int pageSize = 10;
            public int prefetchDistance = 1;
            @Nullable
            public Key initialKey;

            public Builder() { /* Empty */ }

            public PagingConfig<Key> build() {
                return new PagingConfig<>(pageSize, prefetchDistance, initialKey);
            }
        }
    }

    /**
     * Describes a failed page or item load by its keys, page count, page size and position.
     * toString appends these details to the standard exception text.
     */
    public static class PageFailedException extends RuntimeException {
        // Where whole failed page located
        public final int pageIndex;
        /**
         * Number of pages when the failure was reported.
         */
        public final int pageCount;
        public final int pageSize;
        // An element within a failed page
        public final int elementIndexAtPage;
        // String form of the keys passed to DataLoader.load()
        public final String failedItemKeys;
        // The size of failed keys
        public final int failedItemKeySize;

        public PageFailedException(Throwable cause,String failedItemKeys, int pageCount, int pageIndex, int pageSize, int failedItemKeySize) {
            // elementIndexAtPage -1 means the whole page failed, not a single item.
            this(cause, failedItemKeys, pageCount, pageIndex, -1, pageSize, failedItemKeySize);
        }

        public PageFailedException(Throwable cause, String failedItemKeys, int pageCount, int pageIndex, int elementIndexAtPage, int pageSize, int failedItemKeySize) {
            // The loader's exception becomes the cause, so its stack trace is kept.
            super(cause);
            this.failedItemKeys = failedItemKeys;
            this.pageCount = pageCount;
            this.pageIndex = pageIndex;
            this.elementIndexAtPage = elementIndexAtPage;
            this.pageSize = pageSize;
            this.failedItemKeySize = failedItemKeySize;
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString() + " Load page " + pageIndex + " at " + elementIndexAtPage +
                    " failed! Page count: " + pageCount +
                    " Page size: " + pageSize +
                    " Failed item key size: " + failedItemKeySize +
                    " failedItemKeys: " + failedItemKeys;
        }
    }

}
