/*
 * Text view that applies EditorPalette.tab once at construction, taking the editor tab colors,
 * pill background and parent-driven state only inside the editor.
 */
package com.ralmevik.editorpalette;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class EditorTabTextView extends AppCompatTextView {
    public EditorTabTextView(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        EditorPalette.tab(this);
    }
}
