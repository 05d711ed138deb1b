package com.torletro.beautycircle.controller.fragment;

/** A page that may take the back key itself before its activity does. */
public interface BackPressAwareFragment {
    /** True when the page handled the back press. */
    boolean isBackPressHandled();
}
