/*
 * Shows a "new" badge on toolbar buttons until each is clicked once, remembering that state as one
 * boolean preference per button. Each ButtonControl constant pairs a button view id with a
 * preference key. The constructor indexes the constants by view id and then calls refresh, which
 * reads each key and shows or hides the badge inside that button. onViewClick maps the clicked
 * view back to its constant, hides the badge and writes false, so later refreshes keep it hidden.
 * hide changes only visibility.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.toolbar;

import android.util.SparseArray;
import android.view.View;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;

public class NewIconCtrl {
    private enum ButtonControl {
        NONE {
            @Override
            protected int viewId() {
                return 0;
            }

            @Override
            protected String preferenceKey() {
                return "none";
            }
        };

        protected abstract int viewId();

        protected void updateVisibility(View view) {
            // A key that was never written reads as true, so the badge shows until the button is
            // first dismissed.
            final boolean isNew = PreferenceHelper.readBoolean(preferenceKey(), true);
            final View button = view.findViewById(viewId());
            // A button absent from this layout is skipped instead of failing the lookup.
            if (button != null) {
                setNewIconVisibility(button, isNew ? View.VISIBLE : View.INVISIBLE);
            }
        }

        protected void setNewIconVisibility(View view, int visibility) {
            // The badge is looked up inside the given view, so callers must pass the button
            // itself, not the root.
            view = view.findViewById(R.id.bottomToolBarNewIcon);

            view = view.findViewById(R.id.bottomToolBarNewIcon);

            view.setVisibility(visibility);
        }

        protected abstract String preferenceKey();

        protected void dismiss(View view) {
            setNewIconVisibility(view, View.INVISIBLE);
            PreferenceHelper.writeBoolean(preferenceKey(), false);
        }
    }

    private final View rootView;
    private final SparseArray<ButtonControl> buttonsById;

    public NewIconCtrl(View rootView) {
        this.rootView = rootView;
        this.buttonsById = new SparseArray<>();

        for (final ButtonControl b : ButtonControl.values()) {
            // Keyed by view id so that onViewClick can go from a clicked view back to its
            // constant; two constants sharing an id would leave only the later one.
            buttonsById.put(b.viewId(), b);
        }

        refresh();
    }

    public void refresh() {
        for (final ButtonControl b : ButtonControl.values()) {
            b.updateVisibility(rootView);
        }
    }

    /** Hides every button's badge; the stored state stays, so refresh shows them again. */
    public void hide() {
        for (final ButtonControl b : ButtonControl.values()) {
            final View button = rootView.findViewById(b.viewId());
            if (button != null) {
                b.setNewIconVisibility(button, View.INVISIBLE);
            }
        }
    }

    public void onViewClick(final View v) {
        if (v == null) {
            return;
        }

        // Clicks on views that are not registered here end with no effect.
        final ButtonControl c = buttonsById.get(v.getId());
        if (c == null) {
            return;
        }

        // Passes the clicked view, which is the button, so the badge lookup in
        // setNewIconVisibility finds its child.
        c.dismiss(v);
    }
}
