/*
 * Dialog fragment that chooses a full-screen or frameless style, tints the status bar and, on new
 * enough SDK levels, lays its window out edge to edge. The style is applied in onCreate and the
 * edge-to-edge setup in onStart, where the decor view is padded by the system bar insets.
 * Dismissal is forwarded to an optional listener, and light status and navigation bars are
 * reported through EdgeToEdgeView.
 */
package dialog2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;
import com.pf.common.utility.StatusBarUtils;

import androidx.core.graphics.Insets;

import w.utility.EdgeToEdgeView;

public class EdgeToEdgeDialogFragment extends DialogFragment implements EdgeToEdgeView {
    public boolean fullScreen = false;
    public DialogInterface.OnDismissListener dismissListener;

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Reads fullScreen, so that flag must be set before onCreate runs, because setStyle has an
     * effect only before the dialog is created.
     */
    public void applyDialogStyle() {
        if (fullScreen) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
        } else {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NonFullScreenDialogFragment);
        }
    }

    @Override
    public SystemBarAppearance getStatusBarAppearance() {
        return SystemBarAppearance.LIGHT;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        applyDialogStyle();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The dialog is created by the superclass and then given the common status bar color
        // before it is returned.
        StatusBarUtils.applyStatusBarColor(dialog.getWindow(), R.color.pfcommon_status_bar);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is optional and runs after the superclass has handled the dismissal.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        final Dialog dialog = getDialog();
        // Returns early when there is no dialog or window, which skips the edge-to-edge setup.
        if (dialog == null) {
            return;
        }

        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        // EDGE_TO_EDGE_MIN_SDK comes from EdgeToEdgeView; on lower SDK levels the window keeps its
        // default layout.
        if (Build.VERSION.SDK_INT >= EDGE_TO_EDGE_MIN_SDK) {
            // Turn on edge-to-edge for the dialog.
            registerOnApplyInsetsListener(window.getDecorView());
            applyEdgeToEdge(window);

            Log.debugCallSite("enableEdgeToEdge");
        }
    }

    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull Insets insetsType, @NonNull WindowInsetsCompat originalInsets) {
        // Apply the insets paddings to the view.
        view.setPadding(0, insetsType.top, 0, insetsType.bottom);

        // Return CONSUMED if you don't want the window insets to keep
        // passing down to descendant views.
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public SystemBarAppearance getNavigationBarAppearance() {
        return SystemBarAppearance.LIGHT;
    }
}
