package w.utility;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * A screen (activity, dialog or fragment) that draws its content behind the system bars and pads its views by
 * the bars' insets itself.
 */
public interface EdgeToEdgeView extends OnApplyWindowInsetsListener {
    /**
     * Light status and navigation bar icons need API 23, so edge-to-edge drawing starts there.
     */
    int EDGE_TO_EDGE_MIN_SDK = Build.VERSION_CODES.M;
    int MIN_SDK_VERSION = EDGE_TO_EDGE_MIN_SDK;

    /**
     * LIGHT and DARK name the background behind the bar, so LIGHT gets dark icons. The TRANSPARENT ones also turn
     * off the navigation bar's contrast scrim; plain TRANSPARENT keeps the current icons.
     */
    enum SystemBarAppearance {
        LIGHT,
        DARK,
        TRANSPARENT,
        TRANSPARENT_LIGHT,
        TRANSPARENT_DARK
    }

    static boolean isEdgeToEdgeEnabled() {
        return Build.VERSION.SDK_INT >= EDGE_TO_EDGE_MIN_SDK;
    }

    default SystemBarAppearance getSystemBarAppearance() {
        return SystemBarAppearance.TRANSPARENT;
    }

    default SystemBarAppearance getStatusBarAppearance() {
        return getSystemBarAppearance();
    }

    default SystemBarAppearance getNavigationBarAppearance() {
        return getSystemBarAppearance();
    }

    /**
     * Lets the window draw behind transparent system bars, then applies the bars' appearance.
     */
    default void applyEdgeToEdge(@NonNull Window window) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        applySystemBars(window);
    }

    default void applySystemBars(@NonNull Window window) {
        final WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        final SystemBarAppearance statusBar = getStatusBarAppearance();
        final SystemBarAppearance navigationBar = getNavigationBarAppearance();
        if (statusBar != SystemBarAppearance.TRANSPARENT) {
            controller.setAppearanceLightStatusBars(statusBar == SystemBarAppearance.LIGHT || statusBar == SystemBarAppearance.TRANSPARENT_LIGHT);
        }
        if (navigationBar != SystemBarAppearance.TRANSPARENT) {
            controller.setAppearanceLightNavigationBars(navigationBar == SystemBarAppearance.LIGHT || navigationBar == SystemBarAppearance.TRANSPARENT_LIGHT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setNavigationBarContrastEnforced(navigationBar == SystemBarAppearance.LIGHT || navigationBar == SystemBarAppearance.DARK);
        }
    }

    /** applySystemBars under the name some screens call; a null window is skipped. */
    default void setupSystemBars(@Nullable Window window) {
        if (window != null) {
            applySystemBars(window);
        }
    }

    default void registerOnApplyInsetsListener(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, this);
        ViewCompat.requestApplyInsets(view);
    }

    @NonNull
    @Override
    default WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        final Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        return onApplyWindowInsets(v, bars, insets);
    }

    /**
     * Pads the view by the bars' insets and consumes them; screens that lay out the insets otherwise override this.
     */
    @NonNull
    default WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull Insets bars, @NonNull WindowInsetsCompat insets) {
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }
}
