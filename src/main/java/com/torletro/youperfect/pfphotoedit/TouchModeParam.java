package com.torletro.youperfect.pfphotoedit;

/**
 * What a touch on the editor grabbed. GLPhotoEditView's scroll handling switches on the ordinal:
 * 1 the layer, 3 the rotate icon (right top), 4 the resize icon (right bottom), 8 and 9 the top and
 * bottom edges, 10 and 11 the left and right edges, 12 the edge bar of a text bubble's tail.
 */
public enum TouchModeParam {
    MODE_NONE,
    MODE_RECTANGLE,
    MODE_ICON_LEFT_TOP,
    MODE_ICON_RIGHT_TOP,
    MODE_ICON_RIGHT_BOTTOM,
    MODE_ICON_LEFT_BOTTOM,
    MODE_EDGE_NONE,
    MODE_ICON_RIGHT_BAR,
    MODE_EDGE_TOP,
    MODE_EDGE_BOTTOM,
    MODE_EDGE_LEFT,
    MODE_EDGE_RIGHT,
    MODE_EDGE_BAR
}
