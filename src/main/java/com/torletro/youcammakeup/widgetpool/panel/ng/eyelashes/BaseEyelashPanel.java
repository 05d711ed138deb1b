/*
 * Shared base for the eyelash-section panels. The constructor finds the item list inside a host
 * container, builds a SkuUnit controller for one makeup subtype, and creates an ItemActionUnit
 * bound to that controller's panel. The controller's SKU and index listeners route back into
 * onSkuSelected and onIndexChanged. Those update the host's free-trial banner and then hand off to
 * the subclass's applySelection. Loading methods run AsyncTaskCompat work and mirror its outcome
 * into SettableFutures, so callers can attach future callbacks. ResourceTask closes a BusySession
 * when such a callback completes.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyelashes;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.sku.ItemActionUnit;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.widgetpool.common.CustomLinearLayoutManager;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.AsyncTaskCompat;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import futures.TaskCallback;

import java.util.List;

public abstract class BaseEyelashPanel
{
    public final EyelashesPanel2 host;
    public final View container;
    public final RecyclerView recyclerView;
    public final SkuUnit controller;
    public final ItemActionUnit skuBinder;
    /**
     * MascaraPanel passes this value to its adapter's enabled state on construction and on every
     * rebuildAdapter; setFlagged only stores it and does not touch an existing adapter.
     */
    public boolean flagged;

    public BaseEyelashPanel(EyelashesPanel2 host, View root, @IdRes int containerId, ItemSubType subType, boolean disableFixed)
    {
        this.host = host;
        container = root.findViewById(containerId);
        recyclerView = container.findViewById(R.id.itemGridView);
        // A null item animator turns off RecyclerView's change animations, so moving the selection
        // redraws items without animated transitions.
        recyclerView.setItemAnimator((RecyclerView.ItemAnimator)null);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getHost().requireContext(), 0, false));

        // The listeners are lambdas on this instance, so every SKU change the controller reports
        // reaches onSkuSelected and through it the subclass's applySelection.
        SkuUnit.Builder builder = new SkuUnit.Builder(host, container)
                .setSubTypes(subType)
                .setSkuChangeListener(
                        (unit, skuMetadata, propagate, callback) -> onSkuSelected(unit, skuMetadata, propagate, callback))
                .setIndexListener(
                        (unit, index) -> onIndexChanged(unit, index)
                )
                .setSeekBar(0, host.getIntensitySeekBar());
        // MascaraPanel passes true, so its controller is built with the fixed SKU disabled.
        if (disableFixed) {
            builder.disableFixedSku();
        }

        controller = builder.build();
        // The binder wraps the built controller's panel, so it can only be created after build.
        skuBinder = new ItemActionUnit(controller.getPanel());
    }

    public static SkuUnit getControllerOf(BaseEyelashPanel panel)
    {
        return panel.controller;
    }

    /**
     * Runs PanelDataCenter.getPaletteColors for the palette inside an AsyncTaskCompat and mirrors
     * the outcome into the returned future: onSuccess sets the list and onError sets the
     * exception. The future is returned straight after execute, so callers attach callbacks
     * through FutureUtils rather than waiting.
     */
    public static ListenableFuture<List<YMKPrimitiveData.MakeupColor>> loadMakeupColors(YMKPrimitiveData.PaletteData paletteData)
    {
        SettableFuture<List<YMKPrimitiveData.MakeupColor>> future = SettableFuture.create();
        class SkuLoader extends AsyncTaskCompat<Void, Void, List<YMKPrimitiveData.MakeupColor>>
        {
            @Override
            public List<YMKPrimitiveData.MakeupColor> compute(Void... params)
            {
                return PanelDataCenter.getPaletteColors(paletteData);
            }
        }

        SkuLoader loader = new SkuLoader();
        loader.execute(
                new AsyncTaskCompat.NoOpCallback<List<YMKPrimitiveData.MakeupColor>>()
                {
                    @Override
                    public void onError(AsyncTaskCompat<?, ?, List<YMKPrimitiveData.MakeupColor>> task,
                            Throwable e)
                    {
                        future.setException(e);
                    }

                    @Override
                    public void onSuccess(AsyncTaskCompat<?, ?, List<YMKPrimitiveData.MakeupColor>> task,
                            List<YMKPrimitiveData.MakeupColor> result)
                    {
                        future.set(result);
                    }
                },
                new Void[0]
        );

        return future;
    }

    /**
     * Accepts 6 or 8 hex digits after trimming and dropping one leading '#'. For example, "
     * #FFAA00 " passes. "#FFAA0" fails at length 5, and "0xFFAA00" has length 8 but fails on 'x'.
     * Null or empty input returns false before trimming.
     */
    private static boolean isHexColor(@Nullable String value)
    {
        if (TextUtils.isEmpty(value)) {
            return false;
        }

        String normalized = value.trim();
        if (normalized.startsWith("#")) {
            normalized = normalized.substring(1);
        }

        if (normalized.length() != 6 && normalized.length() != 8) {
            return false;
        }

        for (int i = 0; i < normalized.length(); i++) {
            char c = normalized.charAt(i);
            boolean isDigit = c >= '0' && c <= '9';
            boolean isLower = c >= 'a' && c <= 'f';
            boolean isUpper = c >= 'A' && c <= 'F';
            if (!isDigit && !isLower && !isUpper) {
                return false;
            }
        }

        return true;
    }

    // Palette ids are either fake palette ids or raw hex colors.
    private static boolean isPaletteColor(@Nullable String itemId)
    {
        // The substring test runs first, so an id such as "x_fakePalette_1" qualifies without any
        // hex check; null and empty ids are rejected up front.
        return itemId != null && !itemId.isEmpty() && (itemId.contains("_fakePalette_") || isHexColor(itemId));
    }

    /**
     * Chooses which pattern goes with the selected palette. Palette-color ids (fake palette or raw
     * hex) get the controller's default pattern, and any other id gets the pattern the controller
     * maps from the palette. For example, guid "#FF0000" yields getDefaultPattern, while a guid
     * like "abc-123" yields getPatternByPalette. With no selected palette the id is null and the
     * palette mapping is used.
     */
    @WorkerThread
    public final SkuUnit.PatternHolder resolveSelectedItem()
    {
        SkuUnit controller = this.controller;
        // With no controller there is nothing to resolve, so the EMPTY holder is returned.
        if (controller == null) {
            return SkuUnit.PatternHolder.EMPTY;
        }

        // getSelectedPalette() is called twice, so a palette that changes between the two calls
        // could be read inconsistently.
        String id = controller.getSelectedPalette() != null
                ? controller.getSelectedPalette().getGuid()
                : null;

        return !TextUtils.isEmpty(id) && isPaletteColor(id)
                ? controller.getDefaultPattern()
                : controller.getPatternByPalette();
    }

    public final ItemActionUnit getSkuBinder()
    {
        return skuBinder;
    }

    public final SkuUnit.PaletteHolder getSelectedSku()
    {
        return controller.getSelectedPalette();
    }

    /**
     * Uses the same future bridge as loadMakeupColors, resolving with the palettes of this panel's
     * controller; the inner class reaches the panel through BaseEyelashPanel.this.
     */
    public final ListenableFuture<List<SkuUnit.PaletteHolder>> loadSkus()
    {
        SettableFuture<List<SkuUnit.PaletteHolder>> future = SettableFuture.create();
        class Loader extends AsyncTaskCompat<Void, Void, List<SkuUnit.PaletteHolder>>
        {
            @Override
            public List<SkuUnit.PaletteHolder> compute(Void... params)
            {
                return getControllerOf(BaseEyelashPanel.this).getPalettes();
            }
        }

        Loader task = new Loader();
        task.execute(
                new AsyncTaskCompat.NoOpCallback<List<SkuUnit.PaletteHolder>>()
                {
                    @Override
                    public void onError(AsyncTaskCompat<?, ?, List<SkuUnit.PaletteHolder>> task, Throwable e)
                    {
                        future.setException(e);
                    }

                    @Override
                    public void onSuccess(AsyncTaskCompat<?, ?, List<SkuUnit.PaletteHolder>> task, List<SkuUnit.PaletteHolder> result)
                    {
                        future.set(result);
                    }
                },
                new Void[0]
        );

        return future;
    }

    public final EyelashesPanel2 getHost()
    {
        return host;
    }

    public final SkuUnit.PatternHolder getFallbackPattern()
    {
        return controller.getDefaultPattern();
    }

    /**
     * Resolves with the controller's patterns from getPatterns, through the same
     * AsyncTaskCompat-to-future bridge as loadSkus.
     */
    public final ListenableFuture<List<SkuUnit.PatternHolder>> loadPalettes()
    {
        SettableFuture<List<SkuUnit.PatternHolder>> future = SettableFuture.create();
        class Loader extends AsyncTaskCompat<Void, Void, List<SkuUnit.PatternHolder>>
        {
            @Override
            public List<SkuUnit.PatternHolder> compute(Void... params)
            {
                return getControllerOf(BaseEyelashPanel.this).getPatterns();
            }
        }

        Loader task = new Loader();
        task.execute(
                new AsyncTaskCompat.NoOpCallback<List<SkuUnit.PatternHolder>>()
                {
                    @Override
                    public void onError(AsyncTaskCompat<?, ?, List<SkuUnit.PatternHolder>> task, Throwable e)
                    {
                        future.setException(e);
                    }

                    @Override
                    public void onSuccess(AsyncTaskCompat<?, ?, List<SkuUnit.PatternHolder>> task, List<SkuUnit.PatternHolder> result)
                    {
                        future.set(result);
                    }
                },
                new Void[0]
        );


        return future;
    }

    public final SkuUnit getPanelController()
    {
        return controller;
    }

    public final boolean isReady()
    {
        return controller.hasBannerBrand();
    }

    /**
     * True only when both the edit center and its edit session are present (the session's edit
     * settings, SessionState.getBeautifySetting).
     */
    public final boolean hasSession(SessionState live)
    {
        return live.getDataEditCenter() != null && live.getBeautifySetting() != null;
    }

    public boolean isFlagged()
    {
        return flagged;
    }

    /**
     * True when the controller reports its built-in entry selected; MascaraPanel and ColorLoadTask
     * use this to decide whether the eyelash default must be applied before the mascara selection.
     */
    public final boolean isActive()
    {
        return controller.isBuiltinSelected();
    }

    /**
     * Called last by onSkuSelected, with propagate passed as focus; implementations report back
     * through the given SkuUnit callback.
     */
    public abstract void applySelection(boolean focus, SkuUnit.Callback callback);

    public final void selectPalette(SkuUnit.PaletteHolder sku)
    {
        controller.setCurrentPalette(sku);
    }

    public final void selectPattern(SkuUnit.PatternHolder sku)
    {
        controller.setCurrentPattern(sku);
    }

    public void setFlagged(boolean flag)
    {
        flagged = flag;
    }

    /**
     * Eyelash state is reset before the banner update and the subclass apply. The banner gets the
     * selected palette's guid only when meta is the perfectSkuMetadata instance itself (reference
     * comparison); any other metadata passes null.
     */
    public final void onSkuSelected(SkuUnit controller, SkuMetadata meta, boolean propagate, SkuUnit.Callback callback)
    {
        host.resetEyelashState();
        String paletteGuid = meta == SkuManager.perfectSkuMetadata
                ? controller.getSelectedPalette().getGuid()
                : null;
        host.updateFreeTrialBanner(paletteGuid);
        applySelection(propagate, callback);
    }

    /**
     * Position 0 always passes null to the banner. Other positions follow the same
     * perfect-metadata rule as onSkuSelected, but read the metadata from the controller. For
     * example, index 3 with ordinary metadata also passes null.
     */
    public final void onIndexChanged(SkuUnit controller, int position)
    {
        if (position == 0) {
            host.updateFreeTrialBanner(null);
        }
        else {
            String guid = controller.getCurrentMetadataLocked() == SkuManager.perfectSkuMetadata
                    ? controller.getSelectedPalette().getGuid()
                    : null;
            host.updateFreeTrialBanner(guid);
        }
    }

    /**
     * Only calls clearSkuCache on the controller; adapter state held by subclasses is left
     * unchanged.
     */
    public final void resetPanel()
    {
        controller.clearSkuCache();
    }

    public interface CompletionCallback
    {
        /**
         * The method reference targets a private static interface method, which needs Java 9 or
         * later.
         */
        CompletionCallback NO_OP = BaseEyelashPanel.CompletionCallback::doNothing;

        private static void doNothing()
        {
        }

        void onComplete();
    }

    public interface SimpleCallback
    {
        SimpleCallback NO_OP = BaseEyelashPanel.SimpleCallback::doNothing;

        static void doNothing()
        {
        }

        void onFinished();
    }

    /**
     * Closes the busy session in onComplete, so the session is released on both success and
     * failure.
     */
    public abstract static class ResourceTask<Result> extends TaskCallback<Result>
    {
        /**
         * The session that onComplete closes; subclasses such as those in MascaraPanel override
         * only onSuccess, leaving this close in place.
         */
        public final BusySession resource;

        public ResourceTask(@NonNull BusySession resource)
        {
            this.resource = resource;
        }

        @Override
        public void onComplete()
        {
            resource.close();
        }
    }

}
