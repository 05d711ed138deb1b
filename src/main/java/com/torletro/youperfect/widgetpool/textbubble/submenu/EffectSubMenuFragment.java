package com.torletro.youperfect.widgetpool.textbubble.submenu;

import androidx.fragment.app.Fragment;

/**
 * The layer panel's effect sub menu page; MultiLayerPanel gives it (as it gives the effect page) the
 * expanded panel height when it is shown. Nothing in this build opens one.
 */
public class EffectSubMenuFragment extends Fragment {
}
