/*
 * Abstract base for live-camera panel fragments, tying a panel to the camera controller, the busy
 * indicator and Rx subscriptions. onCreate creates the CompositeDisposable that addDisposable
 * fills and onDestroy disposes. onActivityCreated then resolves the support helper, builds the
 * product-info unit, arms the slide-in of the animated view and, for a CameraCtrl, refreshes the
 * camera controls from a newly built MakeupState. bindCamera must run before the methods that use
 * cameraController or effectCtrl. The static helpers resolve the colors of the color adapter's
 * selection on a worker thread, replacing a colorId of -1 with a default value.
 */
package live.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;

import camera.CameraGestureCallback;

import app.multilayer.DatabaseHelper;
import app.multilayer.DisposableHost;
import com.torletro.youcammakeup.widgetpool.common.BaseColorAdapter;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.camera.CameraViewBase;
import com.torletro.youcammakeup.camera.LiveCategorySource;
import com.torletro.youcammakeup.clflurry.YMKTryoutEvent;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.ExclusiveModeUnit;
import com.torletro.youcammakeup.unit.PanelView;
import com.torletro.youcammakeup.unit.ProductItemInfoUnit;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.FeatureConfig;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.SecureRandomProvider;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import com.pf.common.rx.ErrorHandler;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;

import validation.Preconditions2;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

@UiThread
public abstract class LiveBaseFragment extends Fragment implements CameraGestureCallback, DisposableHost {
    private static final String TAG = "LiveBaseFragment";
    public static final String BUNDLE_KEY_CALL_ON_NEW_INTENT = "BUNDLE_KEY_CALL_ON_NEW_INTENT";
    public CompositeDisposable disposables;
    @Nullable
    public Bundle savedBundle;
    public ProductItemInfoUnit panelUnit;
    /**
     * Static, so it is shared by every instance; showPanel keeps at most one panel session in it,
     * closing the previous one first.
     */
    public static final BusySession.Holder sUnitHolder = new BusySession.Holder();
    public final SecureRandom random = SecureRandomProvider.getSecureRandom();
    public CameraViewBase cameraController;
    public LiveCategorySource cameraUnit;
    public ApplyEffectCtrl effectCtrl;
    public BaseFragmentActivity.Support supportHelper;
    /**
     * Changed through setPanelPosition, which notifies only on a real change.
     */
    public int panelPosition = 0;

    public boolean isHairCategory;

    /**
     * Gates the slide-in, because LayoutChangeListener waits for this to complete. The default is
     * already complete, so the animation starts as soon as the view is laid out unless a subclass
     * replaces it first.
     */
    public Completable pendingSubject = Completable.complete();

    public static void notifyTryoutStarted() {
        YMKTryoutEvent.setUserSelection(true, false);
    }

    @Nullable
    @WorkerThread
    public static YMKPrimitiveData.MakeupColor resolveMakeupColor(SkuUnit skuUnit, BeautyMode bt, BaseColorAdapter<?, ?> colorListAdapter) {
        if(colorListAdapter.hasSelectedItem() && !CollectionUtils.isCollectionEmpty((colorListAdapter.getSelectedItem()).getColors())) {
            if(FeatureConfig.FeatureFlags.isPerFaceColorEnabled()) {
                return applySkuColors(skuUnit, bt, colorListAdapter).get(0);
            } else {
                YMKPrimitiveData.MakeupColor firstColor = colorListAdapter.getSelectedItem().getColors().get(0);
                YMKPrimitiveData.MakeupColor liveFirstColor = LiveSettingCtrl.getCurrent().getFirstColor(bt);
                YMKPrimitiveData.MakeupColor baseColor = liveFirstColor != null && liveFirstColor.equals(firstColor)?liveFirstColor: firstColor;
                YMKPrimitiveData.MakeupColor defaultColor = new YMKPrimitiveData.MakeupColor(baseColor);
                // A colorId of -1 gets the colorIntensity that skuUnit.adjustParams returns for
                // the mode's default intensity, which is cast to int first.
                if(baseColor.getColorId() == -1) {
                    defaultColor.setColorId(skuUnit.adjustParams(new SkuUnit.MakeupParams.Builder().setIntensity((int)LiveSettingCtrl.defaultIntensity(bt)).build()).getColorIntensity());
                }

                return defaultColor;
            }
        } else {
            return null;
        }
    }
    @WorkerThread
    public static List<YMKPrimitiveData.MakeupColor> resolveMakeupColors(SkuUnit skuUnit, BeautyMode bt, BaseColorAdapter<?, ?> colorListAdapter) {
        if(colorListAdapter.hasSelectedItem()) {
            if(FeatureConfig.FeatureFlags.isPerFaceColorEnabled()) {
                return applySkuColors(skuUnit, bt, colorListAdapter);
            } else {
                List<YMKPrimitiveData.MakeupColor> colorItemList = (colorListAdapter.getSelectedItem()).getColors();
                List<YMKPrimitiveData.MakeupColor> liveColorItemList = LiveSettingCtrl.getCurrent().getColorList(bt);
                // The live setting's list replaces the selection's list only when it is non-empty,
                // equal to it, and the selected palette id matches the file that live settings
                // hold for this mode.
                if(!CollectionUtils.isCollectionEmpty(liveColorItemList)
                        && liveColorItemList.equals(colorItemList)
                        && (colorListAdapter.getSelectedItem()).getSkuItem().getPaletteId().equals(LiveSettingCtrl.getCurrent().getFileFor(bt))) {
                    colorItemList = liveColorItemList;
                }

                int defaultColorId = skuUnit.adjustParams((new SkuUnit.MakeupParams.Builder()).setIntensity((int)LiveSettingCtrl.defaultIntensity(bt)).build()).getColorIntensity();

                // Entries with colorId -1 are updated in place on the list being returned.
                for (YMKPrimitiveData.MakeupColor color : colorItemList) {
                    if(color.getColorId() == -1) {
                        color.setColorId(defaultColorId);
                    }
                }

                return colorItemList;
            }
        } else {
            return Collections.emptyList();
        }
    }

    @WorkerThread
    public static List<YMKPrimitiveData.MakeupColor> applySkuColors(SkuUnit skuUnit, BeautyMode bt, BaseColorAdapter<?, ?> colorListAdapter) {
        List<YMKPrimitiveData.MakeupColor> colorItemList = (colorListAdapter.getSelectedItem()).getColors();
        int defaultColorId = skuUnit.adjustParams((new SkuUnit.MakeupParams.Builder()).setIntensity((int)LiveSettingCtrl.defaultIntensity(bt)).build()).getColorIntensity();
        for (YMKPrimitiveData.MakeupColor color : colorItemList) {
            if (color.getColorId() == -1) {
                color.setColorId(defaultColorId);
            }
        }

        return colorItemList;
    }

    public LiveBaseFragment() {
    }

    public abstract BeautyMode getBeautyMode();

    public CameraViewBase getCameraCtrl() {
        return this.cameraController;
    }

    @Nullable
    public Bundle getSavedBundle() {
        return this.savedBundle;
    }

    /**
     * Returns the fragment root when there is no view, the activity is not alive, or any of the
     * three product-info containers is missing. Otherwise it shows only the generic container and
     * returns it. The result may be null and is passed to ProductItemInfoUnit as is.
     */
    public View getProductInfoView() {
        View root = this.getView();
        if (root == null || !ConditionalGuards.isActivityAlive(this.getActivity())) {
            return root;
        }
        View genericProductInfo = root.findViewById(R.id.generic_product_info);
        View shopProductInfo = root.findViewById(R.id.shop_product_info);
        View toolProductInfo = root.findViewById(R.id.tool_product_info);
        if (genericProductInfo == null || shopProductInfo == null || toolProductInfo == null) {
            return root;
        }
        shopProductInfo.setVisibility(View.GONE);
        genericProductInfo.setVisibility(View.VISIBLE);
        toolProductInfo.setVisibility(View.GONE);
        return genericProductInfo;
    }

    @Nullable
    public abstract View getAnimatedView();

    public final int getPanelPosition() {
        return this.panelPosition;
    }

    public boolean isExclusiveModeVisible() {
        // Requires cameraController to be a CameraCtrl, or the cast fails. Returns true when
        // exclusive mode is inactive and either isMakeupTab holds or AbstractMakeupState supports
        // the beauty mode.
        return !ExclusiveModeUnit.isActive() && (((CameraCtrl)this.cameraController).isMakeupTab() || AbstractMakeupState.isSupportedMode(this.getBeautyMode()));
    }

    public final void updateCameraState(MakeupState makeupState) {
        // The shot button is enabled only if exclusive mode is off, the state is enabled, live
        // settings have any mode and CameraCtrl.isFreeFeatureOnly holds; compare visibility
        // follows isExclusiveModeVisible.
        boolean hasAnyMode = !ExclusiveModeUnit.isActive() && makeupState.isEnabled() && LiveSettingCtrl.getCurrent().hasAnyMode() && CameraCtrl.isFreeFeatureOnly();
        ((CameraCtrl)this.cameraController).setCompareVisible(this.isExclusiveModeVisible());
        ((CameraCtrl)this.cameraController).setShotButtonEnabled(hasAnyMode);
    }

    /**
     * Serves as the panel's back-press handler: it closes the panel, passes the back press to the
     * activity if the activity is alive, and always returns false.
     */
    public final boolean closeAndExit(PanelView panel) {
        panel.close();
        Activity activity = this.getActivity();
        if (ConditionalGuards.isActivityAlive(activity)) {
            activity.onBackPressed();
        }

        return false;
    }

    @CallSuper
    public void onPanelReady() {
    }

    /** Brings the panel's views up to date; the camera panels override it. */
    public void refresh() {
    }

    /** Whether a back press closes the panel (CameraCtrl.onBackPressed); panels are closable. */
    public boolean isClosable() {
        return true;
    }

    /** The camera opens this panel's mode again while the panel is shown: its views are brought up to date. */
    public void reopen() {
        refresh();
    }

    public final void setPanelPosition(int position) {
        // Setting the current position again does nothing. For example, starting from 0,
        // setPanelPosition(2) notifies once and a second setPanelPosition(2) is skipped.
        if(position != this.getPanelPosition()) {
            this.panelPosition = position;
            this.onPanelPositionChanged(position);
        }

    }

    public final void bindCamera(CameraViewBase cam) {
        this.cameraController = cam;
        this.cameraUnit = cam;
        this.effectCtrl = cam.getCameraController().getApplyCtrl();
    }

    public void setSavedBundle(@Nullable Bundle savedBundle) {
        this.savedBundle = savedBundle;
    }

    public void subscribeCameraEvents() {
        // Runs only for a CameraCtrl. The busy indicator is shown, MakeupState is built on
        // DatabaseHelper.SCHEDULER and applied on the main thread, and doFinally closes the busy
        // session after either success or error.
        if(this.cameraController instanceof CameraCtrl) {
            final BusySession session = this.getExclusiveUnit();
            this.addDisposable(Single.fromCallable(MakeupStateFactory::createMakeupState).subscribeOn(DatabaseHelper.SCHEDULER).observeOn(AndroidSchedulers.mainThread()).doFinally(session::close)
                    .subscribe(makeupState -> this.updateCameraState(makeupState), ErrorHandler.DEFAULT));
        }
    }

    public void resetCamera() {
        this.cameraController.resetUi();
    }

    public BusySession getExclusiveUnit() {
        return this.supportHelper.showBusyIndicator();
    }

    public void showPanelDelayed() {
        this.showPanel(1500L);
    }

    public void showPanel(long delay) {
        Log.d(TAG, "", new NotAnError());
        // Any earlier panel session, possibly from another instance, is closed so that only the
        // new panel stays in the shared holder.
        if (sUnitHolder.hasSession()) {
            sUnitHolder.close();
        }

        // Requires supportHelper and an attached activity, since the panel is anchored to the
        // activity's camera back button.
        final PanelView panel = (PanelView)this.supportHelper.createPanel(delay, 0);
        sUnitHolder.setSession(panel);
        panel.setAnchorView(this.getActivity().findViewById(R.id.cameraBackButton));
        panel.setDismissOnTouchOutside(true);
        panel.setOnBackPressedListener(() -> this.closeAndExit(panel));
    }

    public void onPanelPositionChanged(int position) {
    }

    public SkuPanel.SkuListener getDefaultSkuState() {
        return SkuPanel.SkuListener.EMPTY;
    }

    @Override
    public void addDisposable(Disposable disposable) {
        // Before onCreate or after onDestroy, the disposable is only logged, so this fragment
        // neither tracks it nor disposes it later.
        if (this.disposables == null) {
            Log.w(TAG, "call addDisposable before fragment create!", new Throwable("call addDisposable before fragment create!"));
        } else {
            this.disposables.add(disposable);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = Preconditions2.checkNotNull(this.getActivity());
        // A BaseFragmentActivity shares its own Support; any other activity gets a new Support
        // wrapping it.
        if (activity instanceof BaseFragmentActivity) {
            this.supportHelper = ((BaseFragmentActivity)activity).getSupport();
        } else {
            this.supportHelper = new BaseFragmentActivity.Support(activity);
        }
        this.isHairCategory = CameraCtrl.isHairCamTab(activity.getIntent());
        Log.d(TAG, "isHairCategory assign to " + this.isHairCategory);

        // The product-info view is picked before ProductItemInfoUnit is built from it with the
        // subclass's beauty mode.
        View productInfoView = this.getProductInfoView();
        this.panelUnit = new ProductItemInfoUnit(this.getBeautyMode(), productInfoView);
        View animatedView = this.getAnimatedView();
        // With no animated view, the slide-in is skipped and the animation never triggers
        // onPanelReady.
        if (animatedView != null) {
            animatedView.addOnLayoutChangeListener(new LayoutChangeListener(this));
        }
        // Runs last, after supportHelper exists, because it uses the busy indicator.
        this.subscribeCameraEvents();
    }

    @Override
    @CallSuper
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.disposables = new CompositeDisposable();
    }

    @Override
    public void onDestroy() {
        // Set to null after disposal so that later addDisposable calls are logged instead of
        // reaching a disposed composite.
        this.disposables.dispose();
        this.disposables = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        final Bundle savedBundle = this.getSavedBundle();
        // The flag is removed before onCameraReset runs, so the reset happens once per flagged
        // bundle rather than on every resume.
        if(savedBundle != null && savedBundle.getBoolean(BUNDLE_KEY_CALL_ON_NEW_INTENT, false)) {
            savedBundle.remove(BUNDLE_KEY_CALL_ON_NEW_INTENT);
            this.onCameraReset();
        }

    }

    public interface Callback {

    }
}
