/*
 * The bar inflates one layout whose four tab buttons each forward a tap to the host activity, but
 * only when that activity implements the listener; otherwise the tap is dropped. The History red
 * dot's wanted visibility lives in a field, so a call made before the view exists still takes
 * effect once onCreateView runs.
 */
package com.torletro.youcammakeup.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

/**
 * The launcher's bottom navigation: Home, AI tools, AI agent and History tabs. A tap calls the
 * hosting activity's {@link BottomBarFragmentListener}; the History tab carries a red dot.
 */
public class BottomBarFragment extends Fragment {

    public interface BottomBarFragmentListener {
        void onHomeTabSelected();

        void onAiToolsTabSelected();

        void onAiAgentTabSelected();

        void onHistoryTabSelected();
    }

    private View historyRedDot;
    /**
     * Kept even while historyRedDot is null; it defaults to false, so the dot starts hidden.
     */
    private boolean historyRedDotVisible;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.launcher_bottom_bar, container, false);
        root.findViewById(R.id.launcherBottomBarHome).setOnClickListener(v -> {
            if (getListener() != null) getListener().onHomeTabSelected();
        });
        root.findViewById(R.id.launcherBottomBarAiTools).setOnClickListener(v -> {
            if (getListener() != null) getListener().onAiToolsTabSelected();
        });
        root.findViewById(R.id.launcherBottomBarAiAgent).setOnClickListener(v -> {
            if (getListener() != null) getListener().onAiAgentTabSelected();
        });
        root.findViewById(R.id.launcherBottomBarHistory).setOnClickListener(v -> {
            if (getListener() != null) getListener().onHistoryTabSelected();
        });
        historyRedDot = root.findViewById(R.id.launcherBottomBarHistoryRedDot);
        // Applies a visibility set before inflation, such as setHistoryRedDotVisible(true) called
        // first.
        setHistoryRedDotVisible(historyRedDotVisible);
        return root;
    }

    @Nullable
    private BottomBarFragmentListener getListener() {
        // Looked up on every tap, not cached, so a detached fragment or a host without the
        // interface yields null.
        return getActivity() instanceof BottomBarFragmentListener ? (BottomBarFragmentListener) getActivity() : null;
    }

    public void setHistoryRedDotVisible(boolean visible) {
        historyRedDotVisible = visible;
        // Before onCreateView the view is null, so only the field changes here.
        if (historyRedDot != null) {
            historyRedDot.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
