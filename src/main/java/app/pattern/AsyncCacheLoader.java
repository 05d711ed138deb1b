/*
 * Loads per-position data for RecyclerView rows asynchronously and keeps the results in a
 * 1024-entry LRU cache keyed by the binder's key. A CacheBinder supplies the key, the loading
 * Single and the placeholder and data rendering. bind either shows cached data at once or shows a
 * placeholder and starts a background load, whose result reaches onLoaded on the main thread.
 * evict drops the entry for the key now at a position, so the next bind loads it again.
 */
package app.pattern;

import android.app.Activity;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.LruCache2;
import app.multilayer.DatabaseHelper;
import app.multilayer.DisposableHost;
import io.reactivex.disposables.Disposable;
import com.pf.common.rx.ErrorHandler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import threading.ThreadChecks;

public class AsyncCacheLoader<VH extends RecyclerView.ViewHolder, R> {
    public final LruCache2<Object, R> cache = new LruCache2<>(1024, "AsyncCacheLoader");
    public final AsyncCacheLoader.CacheBinder<VH, R> cacheBinder;

    public AsyncCacheLoader(@NonNull AsyncCacheLoader.CacheBinder<VH, R> cacheBinder) {
        this.cacheBinder = cacheBinder;
    }

    @MainThread
    public void evict(int position) {
        Object key = this.cacheBinder.getKey(position);
        this.cache.remove(key);
    }

    @MainThread
    public void bind(Activity activity, int position, final VH vh) {
        ThreadChecks.assertMainThread();
        final Object key = this.cacheBinder.getKey(position);
        // Cache hit: the data is shown synchronously and no load starts.
        if (this.cache.get(key) != null) {
            this.cacheBinder.showData(vh, this.cache.get(key));
        } else {
            this.cacheBinder.showPlaceholder(vh);
            Single<R> itemSingle = this.cacheBinder.loadData(position);
            // The load runs on the database background scheduler and its result is delivered on
            // the main thread. Errors go to the default handler, which leaves the placeholder
            // showing and caches nothing.
            Disposable disposable = itemSingle.subscribeOn(DatabaseHelper.BACKGROUND_SCHEDULER).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> this.onLoaded(key, position, vh, result), ErrorHandler.DEFAULT);
            // Only hosts that collect disposables can cancel the load. Otherwise it runs to
            // completion and onLoaded still fires.
            if (activity instanceof DisposableHost) {
                ((DisposableHost) activity).addDisposable(disposable);
            }
        }

    }

    public final void onLoaded(Object key, int position, RecyclerView.ViewHolder holder, Object result) {
        // The result is cached even when the holder has since been rebound, so a later bind for
        // this key is a hit.
        this.cache.put(key, (R) result);
        Object currentKey = this.cacheBinder.getKey(position);
        // Show the result only if the holder still stands for the same item.
        if (holder.getAdapterPosition() == position && this.cacheBinder.isSameKey(key, currentKey)) {
            ((CacheBinder) this.cacheBinder).showData(holder, (R) result);
        }
    }

    public static interface CacheBinder<VH extends RecyclerView.ViewHolder, R> {
        @NonNull
        Single<R> loadData(int position);

        void showData(VH holder, R data);

        void showPlaceholder(VH holder);

        @NonNull
        Object getKey(int position);

        boolean isSameKey(Object key, Object otherKey);
    }
}
