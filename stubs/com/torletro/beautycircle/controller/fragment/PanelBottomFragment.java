// Stand-in for the Beauty Circle live host's bottom fragment of the draggable panel (the live-streaming host is not rebuilt): an empty fragment.
package com.torletro.beautycircle.controller.fragment;

import androidx.fragment.app.Fragment;

public class PanelBottomFragment extends Fragment {
}
