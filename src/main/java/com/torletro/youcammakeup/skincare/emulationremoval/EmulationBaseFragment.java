/*
 * Base for the panels of the emulation removal screen. A subclass supplies the layout to inflate
 * and handles makeup mode changes. The fragment registers a listener with the shared StatusManager
 * once its activity is created and removes it when its view is destroyed. It also stops any
 * running animation on its root view when paused.
 */
package com.torletro.youcammakeup.skincare.emulationremoval;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.pf.ymk.model.MakeupMode;

import java.util.ArrayList;
import java.util.List;

public abstract class EmulationBaseFragment extends EmulationRemovalActivity.BaseFragment {

    public StatusManager.MakeupModeListener modeListener;

    public final List<Object> pendingItems = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerModeListener();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves adding the returned view to the container to the
        // fragment manager.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onDestroyView() {
        // Removing the listener here pairs with the registration in onActivityCreated, so the
        // shared StatusManager stops calling back into a fragment whose view is gone.
        unregisterModeListener();
        super.onDestroyView();
    }

    private void registerModeListener() {
        // The method reference captures this fragment. The same object is kept in the field
        // because removeMakeupModeListener needs that instance.
        modeListener = this::onModeChanged;
        StatusManager.getSharedInstance().addMakeupModeListener(modeListener);
    }

    private void unregisterModeListener() {
        StatusManager.getSharedInstance().removeMakeupModeListener(modeListener);
        modeListener = null;
    }

    /** The names the panels call for the host activity. */
    public final EmulationRemovalActivity getEmulationActivity() {
        return getEmulationRemovalActivity();
    }

    public abstract int getLayoutResId();

    public abstract void onModeChanged(MakeupMode makeupMode);

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread, whichever
     * thread posts it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onPause() {
        if (getView() != null) {
            // getView() is null when no view was created, so the check avoids a
            // NullPointerException.
            getView().animate().cancel();
        }
        super.onPause();
    }
}
