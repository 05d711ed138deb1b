/*
 * Text view whose color is pinned to one fixed value inside the editor. The constructor sets it,
 * and both setTextColor overloads replace any requested color. Outside the editor the requested
 * colors pass through unchanged.
 */
package com.ralmevik.editorpalette;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class EditorValueTextView extends AppCompatTextView {
    public EditorValueTextView(Context context,
                               AttributeSet attrs) {
        super(context, attrs);
        if (EditorPalette.isEditor(context)) {
            super.setTextColor(0xFFA33150);
        }
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(EditorPalette.isEditor(getContext())
                ? 0xFFA33150 : color);
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        // In the editor a ColorStateList request collapses to a single color, so state-dependent
        // colors are lost there.
        if (EditorPalette.isEditor(getContext())) {
            super.setTextColor(0xFFA33150);
        } else {
            super.setTextColor(colors);
        }
    }
}
