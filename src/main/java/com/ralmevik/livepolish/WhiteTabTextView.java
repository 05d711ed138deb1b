package com.ralmevik.livepolish;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.ralmevik.editorpalette.ThemeFix;
import com.ralmevik.livepalette.LiveTabTextView;

/*
 * Live tab text drawn white without an outline; the parent's outline
 * color handling is bypassed. The "looks" tab gets its own pill background.
 */
public class WhiteTabTextView extends LiveTabTextView {

    public WhiteTabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set directly rather than through setOutlineColor so the constructor does not trigger the
        // override's invalidate.
        outlineColor = 0x00000000;
        whiteText();

        if ("looks".equals(getTag())) {
            ThemeFix.background(this, "daily_live_polish_looks_pill");
        }
    }

    private void whiteText() {
        ColorStateList white = ColorStateList.valueOf(0xFFFFFFFF);
        fillTextColor = white;
        setTextColor(white);
    }

    @Override
    public void setOutLineTextColor(int color) {
        // Any requested color is dropped; text stays opaque white in every state.
        whiteText();
    }

    @Override
    public void setOutlineColor(int color) {
        // Keeps the outline fully transparent regardless of the color passed.
        outlineColor = 0x00000000;
        invalidate();
    }
}
