/*
 * Future callback that finishes a mascara color selection once the palette's makeup colors have
 * loaded. onSuccess stops early when the color list is empty, or when the palette has the same
 * name as the host's eyelash. Otherwise it selects the palette and applies it in one of three
 * ways: straight away, after the eyelash default, or after resolving a pattern off the main
 * thread. The busy session given to the constructor is the one ResourceTask closes.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyelashes;

import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;

import javax.annotation.Nullable;

import app.multilayer.DatabaseHelper;

import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.pf.common.rx.ErrorHandler;

public class ColorLoadTask extends BaseEyelashPanel.ResourceTask<List<YMKPrimitiveData.MakeupColor>>
{
    public final MascaraPanel panel;
    public final BaseEyelashPanel.CompletionCallback completion;
    public final YMKPrimitiveData.PaletteData paletteData;
    public final SkuUnit.PaletteHolder holder;
    public final boolean forceApply;

    /**
     * force is stored as forceApply and later passed as the focus argument to
     * MascaraPanel.applySku and applyPalette.
     */
    public ColorLoadTask(MascaraPanel panel, BusySession session, BaseEyelashPanel.CompletionCallback completion, YMKPrimitiveData.PaletteData paletteData, SkuUnit.PaletteHolder holder, boolean force)
    {
        super(session);
        this.panel = panel;
        this.completion = completion;
        this.paletteData = paletteData;
        this.holder = holder;
        forceApply = force;
    }

    /**
     * Wraps resolveSelectedItem so onSuccess can hand it to Single.fromCallable as a method
     * reference.
     */
    public final SkuUnit.PatternHolder resolveSelected()
    {
        return panel.resolveSelectedItem();
    }

    /**
     * The holder and force parameters shadow the fields of the same names; onSuccess passes the
     * fields in. The pattern is selected here and again at the start of applyPaletteAndSku.
     */
    public final void applyResult(SkuUnit.PaletteHolder holder, boolean force, BaseEyelashPanel.CompletionCallback callback, SkuUnit.PatternHolder result)
    {
        panel.selectPattern(result);
        MascaraPanel.applyPalette(panel, result, holder, force, callback);
    }

    @Override
    public void onSuccess(@Nullable List<YMKPrimitiveData.MakeupColor> result) {
        // Null or empty color lists complete the caller without selecting anything.
        if (CollectionUtils.isCollectionEmpty(result)) {
            completion.onComplete();
            return;
        }

        // A palette whose name equals the host's current eyelash name only resets intensity and
        // completes; no palette is selected or applied.
        if (paletteData.getName().equals(panel.getHost().getEyelashName())) {
            panel.getHost().resetIntensity();
            completion.onComplete();
            return;
        }

        // The palette is set on the controller before branching, so each apply path below starts
        // from it.
        panel.selectPalette(holder);
        // When the built-in entry is selected, the eyelash default is applied first, unless the
        // eyelash unit is already active; a failure there completes without applying the palette.
        if (panel.isActive()) {
            if (!panel.getHost().isEyelashUnitActive()) {
                panel.getHost()
                        .applyEyelashDefault(
                                new SkuUnit.Callback() {
                                    @Override
                                    public void onError(Throwable t) {
                                        completion.onComplete();
                                    }

                                    @Override
                                    public void onApplied() {
                                        // onApplied and onDone both continue to applySku, so
                                        // either success signal from the eyelash default leads to
                                        // the mascara apply.
                                        MascaraPanel.applySku(panel, holder, forceApply, completion);
                                    }

                                    @Override
                                    public void onDone() {
                                        MascaraPanel.applySku(panel, holder, forceApply, completion);
                                    }
                                });
            }
            else {
                MascaraPanel.applySku(panel, holder, forceApply, completion);
            }
        }
        else {
            // resolveSelectedItem is a worker-thread call, so it runs on the database scheduler
            // and the result comes back on the main thread. The default loading session closes when
            // the lookup finishes, fails or the subscription is disposed.
            BusySession defaultLoading = panel.getHost().getDefaultLoading();
            final ColorLoadTask self = ColorLoadTask.this;
            // If resolving fails, ErrorHandler.DEFAULT receives the error and applyResult is not
            // called.
            panel.getHost().subscribe(Single.fromCallable(self::resolveSelected)
                    .subscribeOn(DatabaseHelper.SCHEDULER)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(defaultLoading::close)
                    .subscribe(r -> applyResult(holder, forceApply, completion, r), ErrorHandler.DEFAULT));
        }
    }
}
