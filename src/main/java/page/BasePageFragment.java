package page;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import observer.PageObserver;

import com.torletro.youcammakeup.Globals;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Page fragment that owns a set of disposables, which it releases when its view is destroyed.
 */
public abstract class BasePageFragment extends Fragment {

    /**
     * Key: tag of each registered disposable
     * Value: the registered disposable
     */
    public final Map<String, io.reactivex.disposables.Disposable> callbacks = new HashMap<>();

    public PageObserver observer = new PageObserver() {
    };
    public CompositeDisposable manager;

    public abstract void attachChild(Fragment f);

    @Nullable
    public Collection<WeakReference<PageCallback>> getCallbacks() {
        return null;
    }

    public void onPageReady() {
    }

    public void setStatusBarVisible(boolean swc) {
        if (ConditionalGuards.fragmentActivityCondition(this).pass()) {
            Globals.setStatusBarVisible(swc, requireActivity());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The page becomes the app's current page (Globals.pageHolder), which onDestroy clears.
        Globals.getInstance().pageHolder.setPage(this);
        Log.v("IPage", "onActivityCreated. " + getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        PageReferenceHolder holder = Globals.getInstance().pageHolder;
        WeakReference<BasePageFragment> pageRef = holder.getPageRef();
        // Only the page currently held refreshes and clears the holder, so destroying an older
        // page leaves a newer one in place.
        if (pageRef != null && pageRef.get() == this) {
            // Refresh runs before clearPage, because notifyRefresh finds the callbacks through the
            // held page reference.
            holder.notifyRefresh();
            holder.clearPage();
        }
        super.onDestroy();
        Log.v("IPage", "onDestroy. " + getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v("IPage", "OnDestroyView. " + getClass().getSimpleName());
        // Release registered disposables.
        releaseManager();
    }

    @NonNull
    private synchronized CompositeDisposable getManager() {
        if (manager == null) {
            manager = new CompositeDisposable();
        }
        return manager;
    }

    /**
     * Register a disposable to this Fragment.
     * All registered disposables are released in onDestroyView().
     *
     * @param d   disposable to register.
     * @param tag The key to map for checking duplicated register.
     */
    public synchronized void registerCallback(io.reactivex.disposables.Disposable d, @NonNull String tag) {
        // The tag is recorded only when the manager accepts the disposable; a repeated tag
        // replaces the map entry but leaves the earlier disposable in the manager.
        if (d != null && getManager().add(d)) {
            callbacks.put(tag, d);
        }
    }

    /**
     * Remove a registered disposable.
     *
     * @param tag The key to map the disposable.
     */
    public synchronized void unregisterCallback(@NonNull String tag) {
        io.reactivex.disposables.Disposable d = callbacks.remove(tag);
        if (d != null) {
            // Removed from the manager without being disposed here.
            getManager().delete(d);
        }
    }

    /**
     * Disposes everything registered and empties the tag map; calling it again is harmless because
     * manager is then null.
     */
    public final synchronized void releaseManager() {
        if (manager != null) {
            manager.dispose();
            manager = null;
        }
        callbacks.clear();
    }

}
