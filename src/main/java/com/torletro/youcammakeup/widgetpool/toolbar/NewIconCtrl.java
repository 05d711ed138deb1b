/*
 * Shows or hides the "new" badge on toolbar buttons, each button described by a ButtonControl
 * constant with a view id and a preference key. The constructor indexes the constants by view id
 * and sets every badge from its stored flag, which defaults to shown. Clicking a known button
 * hides its badge and stores false, so later refreshes keep the badge hidden.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import android.util.SparseArray;
import android.view.View;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public class NewIconCtrl {

    public final View rootView;
    /**
     * Keyed by view id; if two constants shared an id, only the later one would stay in the map.
     */
    public final SparseArray<ButtonControl> buttonsById;

    public static enum ButtonControl {
        NONE {
            @Override
            public int getViewId() {
                return 0;
            }

            @Override
            public String getPreferenceKey() {
                return "none";
            }
        };

        public static ButtonControl[] getDefaultControls() {
            return new ButtonControl[]{NONE};
        }

        public abstract int getViewId();

        public abstract String getPreferenceKey();

        public void markSeen(final View view) {
            setIconVisibility(view, View.INVISIBLE);
            PreferenceHelper.writeBoolean(getPreferenceKey(), false);
        }

        /**
         * The given view must contain a view with the badge id, because the lookup result is used
         * without a null check.
         */
        public void setIconVisibility(final View view, final int visibility) {
            final View newIcon = view.findViewById(R.id.bottomToolBarNewIcon);
            newIcon.findViewById(R.id.bottomToolBarNewIcon).setVisibility(visibility);
        }

        public void refreshVisibility(final View rootView) {
            // A key that was never written reads as true, so a badge shows until its button is
            // first clicked.
            final boolean state = PreferenceHelper.readBoolean(getPreferenceKey(), true);
            final View view = rootView.findViewById(getViewId());
            if (view != null) {
                setIconVisibility(view, (state) ? View.VISIBLE : View.INVISIBLE);
            }
        }

    }

    public NewIconCtrl(View rootView) {
        this.rootView = rootView;

        buttonsById = new SparseArray<>();
        for (ButtonControl buttonControl : ButtonControl.values()) {
            buttonsById.put(buttonControl.getViewId(), buttonControl);
        }

        refreshAll();
    }

    public void onIconClicked(View view) {
        if (view == null) {
            return;
        }
        final ButtonControl buttonControl = buttonsById.get(view.getId());
        if (buttonControl != null) {
            buttonsById.get(view.getId()).markSeen(view);
        }
    }

    public void refreshAll() {
        for (ButtonControl buttonControl : ButtonControl.values()) {
            buttonControl.refreshVisibility(rootView);
        }
    }

}
