/*
 * Image view that runs EditorPalette.icon both at construction and on every drawable state change,
 * so its tint follows the pressed, selected and activated states.
 */
package com.ralmevik.editorpalette;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class EditorIconView extends ImageView {
    public EditorIconView(Context context,
                          AttributeSet attrs) {
        super(context, attrs);
        EditorPalette.icon(this);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        EditorPalette.icon(this);
    }
}
