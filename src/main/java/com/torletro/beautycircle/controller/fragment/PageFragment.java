package com.torletro.beautycircle.controller.fragment;

import androidx.fragment.app.Fragment;

/** A page of the launcher's tab flipper; the host tells it when it is shown and hidden. */
public abstract class PageFragment extends Fragment {
    /** The page became the selected tab, at the tab index given. */
    public void onPageShown(int tabIndex) {
    }

    /** Another tab was selected while this page exists. */
    public void onPageHidden() {
    }
}
