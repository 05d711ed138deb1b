/*
 * Hands the IME a separate buffer that never goes empty. The input connection keeps ten NUL
 * characters in that buffer. Typed text replaces the whole buffer, and any deletion refills it
 * with the ten NULs, so there is always something left to delete. Callers strip the NULs with
 * removeDummy.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * In some devices, onKeyDown(...) of EditText cannot respond DEL event for empty EditText. This class is take as work-around.
 */

/**
 * At WorkaroundNoDeleteKeyEventEditText, users should use removeDummy(String) to get actual input message.
 */
public class WorkaroundNoDeleteKeyEventEditText extends EditText{

    private static final String DUMMY_CHAR = "\0";
    private static final int DUMMY_LEN = 10;
    /**
     * Ten NULs, built per instance by init, which every constructor calls, so it is set before any
     * input connection can be created.
     */
    private String DUMMY;

    // It's okay if input string contain dummy string.
    public static String removeDummy(String inputStr) {
        // Null and empty strings come back unchanged.
        if (TextUtils.isEmpty(inputStr)) {
            return inputStr;
        }
        // The character class holds the NUL itself, so every run of NULs anywhere in the string is
        // removed.
        return inputStr.replaceAll("[" + DUMMY_CHAR + "]+", "");
    }

    public WorkaroundNoDeleteKeyEventEditText(Context context) {
        super(context, null);
        init(context);
    }

    public WorkaroundNoDeleteKeyEventEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public WorkaroundNoDeleteKeyEventEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void fillDummy() {
        DUMMY = "";
        for (int i = 0; i < DUMMY_LEN; ++i) {
            DUMMY += DUMMY_CHAR;
        }
    }

    private void init(Context context) {
        fillDummy();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = new DummyInputConnection(this, false);
        // TYPE_NULL declares no text type to the IME. Each call builds a new connection with its
        // own DummyEditable rather than editing the view's text.
        outAttrs.inputType = InputType.TYPE_NULL;
        return ic;
    }

    private class DummyInputConnection extends BaseInputConnection {

        private DummyEditable editable;

        private class DummyEditable extends SpannableStringBuilder {

            DummyEditable(CharSequence source) {
                super(source);
            }

            @Override
            public SpannableStringBuilder replace(int start, int end, CharSequence tb, int tbstart, int tbend) {
                // Insertion clears the buffer and keeps only the new characters, so typing "a"
                // into the ten NULs leaves just "a".
                if (tbend > tbstart) {
                    super.replace(0, length(), "", 0, 0);
                    // Add character
                    return super.replace(0, 0, tb, tbstart, tbend);
                } else if (end > start) {
                    // Deletion with nothing inserted, e.g. removing range 9..10 of the ten NULs,
                    // resets the buffer to all ten NULs instead of shrinking it, so the next
                    // backspace still has a character to act on.
                    super.replace(0, length(), "", 0, 0);
                    return super.replace(0, 0, DUMMY, 0, DUMMY.length());
                }
                // An empty replacement over an empty range changes nothing and is passed through
                // as is.
                return super.replace(start, end, tb, tbstart, tbend);
            }
        }

        public DummyInputConnection(View targetView, boolean fullEditor) {
            super(targetView, fullEditor);
        }

        @Override
        public Editable getEditable() {
            // Created on first use with the cursor after the tenth NUL. If the buffer was emptied
            // some other way, it is refilled and the cursor moved back to the end.
            if (editable == null) {
                editable = new DummyEditable(DUMMY);
                Selection.setSelection(editable, DUMMY.length());
            } else if (editable.length() == 0) {
                editable.append(DUMMY);
                Selection.setSelection(editable, DUMMY.length());
            }
            return editable;
        }
    }
}
