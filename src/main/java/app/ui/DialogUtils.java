/*
 * Shows a dialog displaying the given text and, when it is dismissed, copies that text to the
 * clipboard and then runs the caller's callback.
 */
package app.ui;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.context.AppGlobals;

import w.dialogs.AlertDialog;

public class DialogUtils {
    public static void showCopyableDialog(AlertDialog.ThemedBuilder dialogBuilder, String selectCopyText,
                                          int copyColor, @NonNull Runnable onDismiss) {
        // The layout must be set before build(), because the built dialog is then searched for
        // ig_hash_tag_text.
        dialogBuilder.setLayoutRes(R.layout.pf_alert_dialog_ig_copy_tag);
        AlertDialog dialog = dialogBuilder.build();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Line breaks are removed only from the copy, so "#a\n#b" shows on two lines but
                // is copied as "#a#b"; the copy happens before onDismiss runs, so the callback can
                // rely on it.
                String newCopyText = selectCopyText.replace("\n", "");
                ClipboardManager clipboard = (ClipboardManager) AppGlobals.getContext().
                        getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(null, newCopyText);
                clipboard.setPrimaryClip(clip);
                onDismiss.run();
            }
        });
        TextView text = (TextView) dialog.findViewById(R.id.ig_hash_tag_text);
        text.setText(selectCopyText);
        // 0 keeps the layout's own text color.
        if (copyColor != 0) {
            text.setTextColor(copyColor);
        }
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The register screen's "more options": the other sign-in providers are not rebuilt (sign-in
     * is a service this app only stands in for), so there is no option to offer and nothing shows.
     */
    public static void showMoreLoginOptions(android.app.Activity activity) {
    }
}
