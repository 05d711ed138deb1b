/*
 * Builds this fragment's dialog with hooks for back presses, input forwarding and status-bar
 * color, manages an optional premium upsell button with a looping shine animation, and tracks Rx
 * subscriptions. onCreate calls applyDialogStyle so the style is set before onCreateDialog reads
 * getTheme(). onViewCreated registers the inset listener on the content view; onStart also
 * registers it on the decor view, but only at or above EDGE_TO_EDGE_MIN_SDK. showPremiumButton and
 * startShineAnimation use requireView(), so they need a created view, and hidePremiumButton undoes
 * them through the shared premiumButton and shineView fields. Subscriptions are disposed together
 * in onDestroy.
 */
package app.multilayer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsCompat;

import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ActivityState;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.StatusBarUtils;

import app.ui.DeviceCheck;
import androidx.core.graphics.Insets;

import w.utility.EdgeToEdgeView;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseDialogFragment extends androidx.fragment.app.DialogFragment implements DisposableHost, EdgeToEdgeView {

    /**
     * Assigned only when showPremiumButton passes its premium, store and package checks, so it can
     * stay null for the fragment's whole life.
     */
    @Nullable
    public View premiumButton;
    public View shineView;
    public DialogInterface.OnDismissListener dismissListener;

    /**
     * One container per fragment, disposed in onDestroy; RxJava disposes anything added to an
     * already disposed CompositeDisposable at once.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Can be called before showPremiumButton because both fields are null-checked; it stops the
     * shine but leaves the shine view's visibility as it is.
     */
    public void hidePremiumButton() {
        if (premiumButton != null) {
            premiumButton.setVisibility(View.GONE);
        }

        if (shineView != null) {
            shineView.clearAnimation();
        }
    }

    public void showPremiumButton(String storeRef) {
        // Returns before touching any view for premium users, the China store, or packages that
        // hide premium, so premiumButton keeps whatever value it had.
        if (IAPInfo.getInstance().isPremium() ||
                StoreProvider.CURRENT.isChina() ||
                PackageUtils.isPremiumHidden()
        ) {
            return;
        }

        // requireView() throws IllegalStateException if the fragment has no view yet; a layout
        // without premiumButtonContainer gives null and ends the method below.
        premiumButton = requireView().findViewById(R.id.premiumButtonContainer);

        if (premiumButton == null) {
            return;
        }

        premiumButton.setOnClickListener(v -> onPremiumButtonClicked(storeRef, v));
        premiumButton.setVisibility(View.VISIBLE);
        // The outline reads the button's current width and height each time it is computed, so the
        // t12dp rounded corners follow size changes; setClipToOutline below clips the content to
        // that shape.
        premiumButton.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, premiumButton.getWidth(), premiumButton.getHeight(), ResourceUtils.getDimensionPixels(R.dimen.t12dp));
            }
        });

        premiumButton.setClipToOutline(true);

        startShineAnimation();
    }

    /**
     * Final, so subclasses change what a click does by overriding openStore.
     */
    public final void onPremiumButtonClicked(String storeRef, View v) {
        openStore(storeRef);
    }

    /**
     * Called from the dialog's onBackPressed before the default back handling, so an override runs
     * while the dialog is still showing; empty by default.
     */
    public void onBackPressedHook() {

    }

    /**
     * Turns storeRef into a store URL and opens it from the host activity; requireActivity()
     * throws if the fragment is detached.
     */
    public void openStore(String storeRef) {
        IntentLauncher.openStoreOrWebView(requireActivity(), IAPWebStoreHelper.getStoreUrl(storeRef));
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Apply the default dialog style if the activity is normal.
     */
    public void applyDialogStyle() {
        // setStyle is applied only when getActivity() is alive, because its window is read to choose between
        // the full-screen and non-full-screen themes.
        if (ActivityState.isAlive(getActivity())) {
            setStyle(STYLE_NO_TITLE, StatusBarUtils.isFullscreen(getActivity().getWindow()) ? R.style.FullScreenWindow : R.style.NonFullScreenWindow);
        }
    }

    @Override
    public EdgeToEdgeView.SystemBarAppearance getStatusBarAppearance() {
        return EdgeToEdgeView.SystemBarAppearance.LIGHT;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs here because setStyle only takes effect if called before the dialog is created in
        // onCreateDialog.
        applyDialogStyle();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme() returns the theme chosen by setStyle in applyDialogStyle, or the fragment's
        // default when the activity was not alive then.
        Dialog dialog = new Dialog(requireActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                onBackPressedHook();
                super.onBackPressed();
            }

            @Override
            public void setContentView(@NonNull View view, @Nullable ViewGroup.LayoutParams layoutParams) {
                super.setContentView(view, layoutParams);
                // All three setContentView overloads reapply the status bar color after the
                // content is set, so the color holds whichever overload a subclass uses.
                applyStatusBarColor();
            }

            @Override
            public void setContentView(int layoutResID) {
                super.setContentView(layoutResID);
                applyStatusBarColor();
            }

            @Override
            public void setContentView(@NonNull View view) {
                super.setContentView(view);
                applyStatusBarColor();
            }

            /**
             * Forwards input on this dialog to the owning activity's onUserInteraction().
             */
            public final void notifyUserInteraction() {
                // getActivity() here is the fragment's activity, reached from the anonymous
                // dialog; the alive check keeps onUserInteraction from being called on a finishing
                // or destroyed activity.
                if (ActivityState.isAlive(getActivity())) {
                    getActivity().onUserInteraction();
                }
            }

            public final void applyStatusBarColor() {
                StatusBarUtils.setStatusBarColor(getWindow(), R.color.pfcommon_status_bar);
            }

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Each dispatch and key override notifies the activity first and then returns the
                // default result unchanged, so event handling itself is not altered.
                notifyUserInteraction();
                return super.dispatchKeyEvent(event);
            }

            @Override
            public boolean dispatchKeyShortcutEvent(KeyEvent event) {
                notifyUserInteraction();
                return super.dispatchKeyShortcutEvent(event);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                notifyUserInteraction();
                return super.dispatchTouchEvent(ev);
            }

            @Override
            public boolean dispatchTrackballEvent(MotionEvent ev) {
                notifyUserInteraction();
                return super.dispatchTrackballEvent(ev);
            }

            @Override
            public boolean dispatchGenericMotionEvent(MotionEvent ev) {
                notifyUserInteraction();
                return super.dispatchGenericMotionEvent(ev);
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                notifyUserInteraction();
                return super.onKeyDown(keyCode, event);
            }
        };

        // Applied to every dialog this fragment creates, before it is returned to DialogFragment.
        DeviceCheck.applyToDialog(dialog);

        return dialog;
    }

    @Override
    public void addSubscription(Disposable d) {
        disposables.add(d);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes after super.onDestroy(), ending every subscription registered through
        // addSubscription.
        disposables.dispose();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        // When the fragment is not resumed, neither super.onDismiss nor dismissListener runs for
        // this dismissal.
        if (!isResumed()) {
            return;
        }

        super.onDismiss(dialogInterface);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialogInterface);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog() is null when the fragment is not shown as a dialog, and then no system-bar
        // setup is done.
        final Dialog dialog = getDialog();
        if (null == dialog) {
            return;
        }

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        // Below the minimum SDK the decor view gets no inset listener and the window keeps its own
        // system-bar styling.
        if (Build.VERSION.SDK_INT >= EdgeToEdgeView.EDGE_TO_EDGE_MIN_SDK) {
            this.registerOnApplyInsetsListener(window.getDecorView());

            applySystemBars(window);

            Log.i("enableEdgeToEdge");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered for every SDK level, unlike the decor-view registration in onStart.
        this.registerOnApplyInsetsListener(view);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull Insets initialPadding, @NonNull WindowInsetsCompat insets) {
        // Passes insets through untouched; subclasses override it to pad views from
        // initialPadding.
        return insets;
    }

    @Override
    public EdgeToEdgeView.SystemBarAppearance getNavigationBarAppearance() {
        return EdgeToEdgeView.SystemBarAppearance.LIGHT;
    }

    public final void startShineAnimation() {
        // Reassigned on every call; a layout without premiumShine leaves it null and the animation
        // is skipped.
        shineView = requireView().findViewById(R.id.premiumShine);
        if (shineView != null) {
            // Slides horizontally from the t_40dp offset to the t120dp offset, taking 1000 ms per
            // pass after a 1000 ms delay, and repeats forever.
            Animation shineAnimation = new TranslateAnimation(ResourceUtils.getDimensionPixels(R.dimen.t_40dp), ResourceUtils.getDimensionPixels(R.dimen.t120dp), 0, 0);
            shineAnimation.setDuration(1000);
            shineAnimation.setStartOffset(1000);
            // Keeps running until hidePremiumButton calls clearAnimation on this view.
            shineAnimation.setRepeatCount(Animation.INFINITE);

            shineView.startAnimation(shineAnimation);
        }
    }
}
