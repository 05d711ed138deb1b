/*
 * Restyles an AlertDialog only when its message equals one of two string resources, the
 * edit-favorite message or the editor-leave message. Every lookup returns early if a view is
 * missing or has the wrong type, or if a drawable can't be found, and all of these checks run
 * before anything changes. A failed check therefore leaves the dialog untouched. Once they pass,
 * the message's LinearLayout parent gets a card background and both buttons get their drawables,
 * colors and bold 16sp text. For the edit message, the message itself is styled as a title. For
 * the leave message, the title view shows a fixed heading, the message text is replaced and it is
 * styled as secondary text.
 */
package w.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

/**
 * Reformats the Dialog content view style for the edit favorite and editor leave messages.
 */
public final class RequestedDialogTheme {
    /**
     * Must run after the dialog's content exists; before that, the lookups fail the type checks
     * and the method returns without changes.
     */
    public static void apply(AlertDialog dialog) {
        // 1. Original Text
        View view = dialog.findViewById(R.id.alertDialog_text);
        if (!(view instanceof TextView)) return;
        final TextView message = (TextView) view;
        // 2. Original buttons
        view = dialog.findViewById(R.id.alertDialog_buttonNegative);
        if (!(view instanceof TextView)) return;
        final TextView negativeBtn = (TextView) view;
        view = dialog.findViewById(R.id.alertDialog_buttonPositive);
        if (!(view instanceof TextView)) return;
        final TextView positiveBtn = (TextView) view;
        // 3. Ignore dialog has different message which is not our wanted case.
        final CharSequence msg = message.getText();
        final boolean isEdit;
        final Context c = dialog.getContext();
        // isEdit is set inside the condition; getting past this check means one of the two
        // messages matched, and isEdit tells which.
        if (!(isEdit = TextUtils.equals(msg, c.getText(R.string.edit_favorite_dialog_message_modern))) &&
                !TextUtils.equals(msg, c.getText(R.string.editor_leave_message_modern))) {
            return;
        }
        // 4. We need the "Title" here
        view = dialog.findViewById(R.id.alertDialog_title);
        if (!(view instanceof TextView)) return;
        final TextView secondary = (TextView) view;
        // 5. The original message parent(Card) view gets the card background, keeping its padding
        final ViewParent parent = message.getParent();
        // Only a LinearLayout parent is treated as the card; any other parent ends the restyling.
        if (!(parent instanceof LinearLayout)) return;
        final View card = (View) parent;
        // 6. Get template button background
        final Resources res = c.getResources();
        final String pkg = c.getPackageName();
        // getIdentifier returns 0 when no drawable has that name, so both lookups stop the method
        // before anything is restyled.
        int negativeBtnBg = res.getIdentifier("exit_dialog_cancel_button_bg", "drawable", pkg);
        if (negativeBtnBg == 0) return;
        int positiveBtnBg = res.getIdentifier("exit_dialog_exit_button_bg", "drawable", pkg);
        if (positiveBtnBg == 0) return;
        // 7. Apply background to the card and the buttons, keep padding, and Format the button text
        background(card, R.drawable.bg_back_key_card);
        button(negativeBtn, negativeBtnBg, 0xffd45d7c);
        button(positiveBtn, positiveBtnBg, 0xffffffff);
        // 8. Format the message text
        if (isEdit) {
            title(message);
        } else {
            // In the leave case the title view is made visible to hold the heading, and the
            // original message becomes a smaller body line.
            secondary.setText("Leave without saving?");
            secondary.setVisibility(View.VISIBLE);
            title(secondary);
            message.setText("Your changes will be lost if you leave.");
            message.setTextColor(0xffa86476);
            // setTextSize with one argument is in sp, and the typeface call keeps the font family
            // while resetting the style to normal.
            message.setTextSize(15);
            message.setTypeface(message.getTypeface(), Typeface.NORMAL);
        }
    }

    /**
     * Setting a background can replace a view's padding with the drawable's padding, so the four
     * values are read first and restored afterwards.
     */
    private static void background(View target, int bgRes) {
        int pl = target.getPaddingLeft();
        int pt = target.getPaddingTop();
        int pr = target.getPaddingRight();
        int pb = target.getPaddingBottom();

        target.setBackgroundResource(bgRes);

        target.setPadding(pl, pt, pr, pb);
    }

    private static void button(TextView target, int bg, int txtColor) {
        background(target, bg);
        target.setTextColor(txtColor);
        target.setTextSize(16);
        target.setTypeface(target.getTypeface(), Typeface.BOLD);
    }

    private static void title(TextView target) {
        target.setTextColor(0xffa33150);
        target.setTextSize(20);
        target.setTypeface(target.getTypeface(), Typeface.BOLD);
    }
}
