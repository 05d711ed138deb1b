/*
 * Base for the app's dialogs. The constructor picks a fullscreen or non-fullscreen theme from the
 * host activity's window, drops the title bar and inflates the content layout at once. onCreate
 * then installs that view and sets up either edge-to-edge drawing or a status bar color, depending
 * on SDK level. View lookups go to the inflated content, and the system bar appearance comes from
 * the activity when it implements EdgeToEdgeView.
 */
package app.dialog;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.core.view.WindowInsetsCompat;

import com.pf.common.utility.Log;
import com.pf.common.utility.StatusBarUtils;

import app.ui.DeviceCheck;


import java.util.Objects;

import w.utility.EdgeToEdgeView;

/**
 * Common theme for dialogs
 */
@SuppressWarnings("WeakerAccess")
public abstract class BaseDialog extends Dialog implements EdgeToEdgeView {

    /**
     * Host activity; it decides the theme and may supply the system bar appearance.
     */
    public final Activity activity;
    public final View contentView;

    public BaseDialog(final Activity activity, @LayoutRes final int contentLayoutId) {
        this(activity, contentLayoutId, resolveThemeRes(activity));
    }

    public BaseDialog(final Activity activity, @LayoutRes final int contentLayoutId, @StyleRes final int themeResId) {
        super(activity, themeResId);
        this.activity = activity;

        // Must run before any content is set on the window, which is why it sits in the
        // constructor ahead of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with no parent view, so subclasses can look up its children from construction
        // on.
        contentView = LayoutInflater.from(getContext()).inflate(contentLayoutId, null, false);

        DeviceCheck.disableWindowAnimations(this);
    }

    @StyleRes
    public static int resolveThemeRes(final Activity activity) {
        //use FullScreenBaseDialog if the activity is in fullscreen theme
        if (StatusBarUtils.isFullscreen(activity.getWindow())) {
            return R.style.FullScreenBaseDialog;
        }

        return R.style.NonFullScreenBaseDialog;
    }

    @Override
    public BaseDialog.SystemBarAppearance getSystemBarAppearance() {
        // Delegating keeps the dialog's bars matching the activity underneath; otherwise the
        // interface default applies.
        if (activity instanceof EdgeToEdgeView) {
            BaseDialog.SystemBarAppearance appearance = ((EdgeToEdgeView) activity).getSystemBarAppearance();
            Log.infoCallSite("Use overlaying activity's appearance: ", appearance, " from ", activity.getComponentName().getClassName());
            return appearance;
        }
        return EdgeToEdgeView.super.getSystemBarAppearance();
    }

    public final Activity getActivity() {
        return activity;
    }

    public final View getContentView() {
        return contentView;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        Log.debug("BaseDialog", getClass().getSimpleName());
    }

    @Override
    public <T extends View> T findViewById(final int id) {
        // Searches the content view rather than the window, which is why lookups work before
        // onCreate has attached it.
        return contentView.findViewById(id);
    }

    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        // Leaves insets untouched; subclasses that need padding override this.
        return insets;
    }

    /**
     * Subclasses must call this first. It attaches the content view and, on EDGE_TO_EDGE_MIN_SDK
     * or newer, applies edge-to-edge to the window and listens for insets on the decor view; older
     * releases get a plain status bar color instead.
     */
    @CallSuper
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);

        if (Build.VERSION.SDK_INT >= EdgeToEdgeView.EDGE_TO_EDGE_MIN_SDK) {
            Window w = Objects.requireNonNull(getWindow());
            applyEdgeToEdge(w);
            registerOnApplyInsetsListener(w.getDecorView());
        } else {
            StatusBarUtils.applyStatusBarColor(getWindow(), R.color.pfcommon_status_bar);
        }
    }
}
