/*
 * Frame layout that paints a fixed background color at construction when its context leads to the
 * editor activity. Elsewhere it keeps whatever the layout attributes set.
 */
package com.ralmevik.editorpalette;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class EditorTabFrame extends FrameLayout {
    public EditorTabFrame(Context context,
                          AttributeSet attrs) {
        super(context, attrs);
        if (EditorPalette.isEditor(context)) {
            setBackgroundColor(0xFFFFF7F9);
        }
    }
}
