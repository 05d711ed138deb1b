package com.torletro.youperfect.pfphotoedit.datastruct;

/**
 * Where a control icon sits on the selection frame: a corner (left/right, top/bottom) or the bar
 * at the right edge.
 */
public enum IconPosition {
    LT,
    RT,
    RB,
    LB,
    EDGE_RIGHT_BAR
}
