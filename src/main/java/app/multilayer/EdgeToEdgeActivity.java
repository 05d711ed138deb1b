/*
 * Activity base that turns on edge-to-edge drawing at or above EDGE_TO_EDGE_MIN_SDK and gives
 * opaque windows a white navigation bar with dark icons. onCreate enables edge-to-edge and applies
 * the system bars. Each setContentView overload then registers the inset listener on the new
 * content view and reapplies the style, and onResume applies it again. Below the minimum SDK the
 * overloads just call the platform methods. It also shows an upgrade or coming-soon prompt, and
 * passes transition animations through DeviceCheck.
 */
package app.multilayer;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.torletro.youcammakeup.utility.VersionUtils;
import com.torletro.youcammakeup.widgetpool.dialogs.UpgradeDialog;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;

import app.ui.DeviceCheck;

import w.utility.EdgeToEdgeView;

import androidx.core.view.WindowCompat;

public class EdgeToEdgeActivity extends FragmentActivity implements EdgeToEdgeView {
    /**
     * Holds the last dialog from showUpgradePrompt so a second one is not created while it is
     * showing.
     */
    public UpgradeDialog upgradeDialog;

    @Override
    public void setContentView(View view) {
        if (Build.VERSION.SDK_INT >= EdgeToEdgeView.EDGE_TO_EDGE_MIN_SDK) {
            super.setContentView(view);

            this.registerOnApplyInsetsListener(view);
            applyEdgeToEdgeStyle();
        } else {
            super.setContentView(view);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        if (Build.VERSION.SDK_INT >= EdgeToEdgeView.EDGE_TO_EDGE_MIN_SDK) {
            // Inflated with a null parent so the view object is at hand for listener registration;
            // with no parent, the root's layout_* attributes from XML are not applied.
            View contentView = this.getLayoutInflater().inflate(layoutResID, null);
            super.setContentView(contentView);

            this.registerOnApplyInsetsListener(contentView);
            applyEdgeToEdgeStyle();
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (Build.VERSION.SDK_INT >= EdgeToEdgeView.EDGE_TO_EDGE_MIN_SDK) {
            super.setContentView(view, params);

            this.registerOnApplyInsetsListener(view);
            applyEdgeToEdgeStyle();
        } else {
            super.setContentView(view, params);
        }
    }

    @Override
    public EdgeToEdgeView.SystemBarAppearance getStatusBarAppearance() {
        return EdgeToEdgeView.SystemBarAppearance.LIGHT;
    }

    /**
     * Both finish hooks return false here; subclasses override them to change finishIfRootTask.
     */
    @Deprecated
    public boolean allowFinishOnBack() {
        return false;
    }

    @Deprecated
    public boolean allowFinishOnUp() {
        return false;
    }

    /**
     * Finishes this activity unless it is the root of its task and neither hook allows finishing.
     */
    @Deprecated
    public boolean finishIfRootTask() {
        // Example: a non-root activity finishes and returns true; a task root finishes only if
        // allowFinishOnUp or allowFinishOnBack returns true, and with both false it stays open and
        // returns false.
        boolean shouldFinish = true;
        if (!this.allowFinishOnUp() && this.isTaskRoot()) {
            shouldFinish = this.allowFinishOnBack();
        }
        if (shouldFinish) {
            this.finish();
        }
        return shouldFinish;
    }

    /**
     * Whether the current theme declares a translucent window.
     */
    public final boolean isWindowTranslucent() {
        final TypedValue typedValue = new TypedValue();
        // True only when the attribute resolves to a boolean with nonzero data; an unresolved or
        // non-boolean attribute counts as opaque.
        return this.getTheme().resolveAttribute(android.R.attr.windowIsTranslucent, typedValue, true) && typedValue.type == TypedValue.TYPE_INT_BOOLEAN && typedValue.data != 0;
    }

    public final void applyEdgeToEdgeStyle() {
        // Translucent windows are skipped so their navigation bar color is left alone.
        if (Build.VERSION.SDK_INT >= EdgeToEdgeView.EDGE_TO_EDGE_MIN_SDK && this.isOpaqueWindow()) {
            Window window = this.getWindow();
            if (window == null)
                return;

            window.setNavigationBarColor(Color.WHITE);

            /** Prevent setting the navigation bar to be translucent by the OS / manufacturer */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.setNavigationBarContrastEnforced(false);
            }

            View decorView = window.getDecorView();
            if (decorView == null) return;

            androidx.core.view.WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, decorView);
            if (windowInsetsController == null) return;

            // Light navigation bars means dark icons, readable on the white bar set above.
            windowInsetsController.setAppearanceLightNavigationBars(true);
        }
    }

    public boolean isOpaqueWindow() {
        return !isWindowTranslucent();
    }

    public void showUpgradePrompt() {
        if (VersionUtils.isUpdateAvailable()) {
            // Only one upgrade dialog is shown at a time; a new one is created once the previous
            // dialog has closed.
            if (upgradeDialog != null && upgradeDialog.isShowing()) {
                return;
            }

            upgradeDialog = createUpgradeDialog(this);
        } else {
            // With no update available, a coming-soon dialog is shown instead, and its button
            // opens the launcher.
            ActionUrlHelper.showComingSoonDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    IntentLauncher.startLauncher(EdgeToEdgeActivity.this);
                }
            });
        }
    }

    /**
     * Static so any activity can show it; the dialog is shown before it is returned, confirming
     * does nothing here, and cancelling opens the launcher.
     */
    public static UpgradeDialog createUpgradeDialog(final Activity activity) {
        UpgradeDialog upgradeDialog = new UpgradeDialog(activity, ResourceUtils.getString(R.string.Need_Upgrade_To_Try_This_Look));

        upgradeDialog.setListener(new UpgradeDialog.Callback() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {
                IntentLauncher.startLauncher(activity);
            }
        });

        upgradeDialog.show();

        return upgradeDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceCheck.applyToActivity(this);

        if (Build.VERSION.SDK_INT >= EdgeToEdgeView.EDGE_TO_EDGE_MIN_SDK) {
            // enable runs first, so the bar settings applied after it are the ones left in place.
            androidx.activity.EdgeToEdge.enable(this);

            applySystemBars(getWindow());

            applyEdgeToEdgeStyle();

            Log.i("enableEdgeToEdge");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, so the white bar and dark icons are restored after anything
        // that changed them while paused.
        applyEdgeToEdgeStyle();
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Both animation ids pass through DeviceCheck before reaching the platform.
        super.overridePendingTransition(DeviceCheck.adjustAnimation(enterAnim), DeviceCheck.adjustAnimation(exitAnim));
    }

    @Override
    public EdgeToEdgeView.SystemBarAppearance getNavigationBarAppearance() {
        return EdgeToEdgeView.SystemBarAppearance.LIGHT;
    }
}
