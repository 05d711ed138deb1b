/*
 * Marker type that SingleChoiceAdapter requires of its item types.
 */
package com.torletro.youperfect.widgetpool.panel.brush;

public interface BrushSizeOption {}
