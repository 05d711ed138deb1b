/*
 * A text view that gives its movement method the first chance at each touch on spannable text.
 * When the movement method consumes the touch, the event is treated as handled, and a finger lift
 * also fires a click. Otherwise the base class handles it.
 */
package com.torletro.youcammakeup.view;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.beautycircle.view.widgetpool.common.PostContentTextView;

public class OpeningTutorialPostContentTextView extends PostContentTextView {

    public OpeningTutorialPostContentTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();

        // Only Spannable text can go to the movement method, so plain text or a missing movement
        // method falls through to the base class.
        if (getMovementMethod() != null && text instanceof Spannable) {
            if (getMovementMethod().onTouchEvent(this, (Spannable) text, event)) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
