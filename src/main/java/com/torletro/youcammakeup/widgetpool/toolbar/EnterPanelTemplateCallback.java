/*
 * Picks the panel to open once a template lookup finishes, using one of three sources checked in
 * order: a downloaded template, a SKU try-it URL, or a color picker selection. When there is no
 * source, it opens a default panel. If the face scan has not finished, it registers
 * TemplateScanObserver or FaceScanObserver to resume later instead of acting now. A panel is
 * entered only when the target modes differ from the current ones; when they match, the shared
 * busy session is closed.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import android.content.Intent;
import android.text.TextUtils;

import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.MakeupMode;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Single;
import com.pf.common.rx.ErrorHandler;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class EnterPanelTemplateCallback implements Consumer<AtomicReference<DownloadUseUtils.UseTemplate>>
{
    public final MakeupMenuBottomToolbar toolbar;
    public final SkuTemplateUtils.SkuTryItUrl url;
    public final ColorPickerUnit.Selection picker;
    public final ImageStateInfo imageState;
    public final EditViewActivity activity;
    public final EditViewActivity.BeautyAgentResources resources;

    public EnterPanelTemplateCallback(MakeupMenuBottomToolbar toolbar, SkuTemplateUtils.SkuTryItUrl url, ColorPickerUnit.Selection picker, ImageStateInfo imageState, EditViewActivity activity, EditViewActivity.BeautyAgentResources resources)
    {
        this.toolbar = toolbar;
        this.url = url;
        this.picker = picker;
        this.imageState = imageState;
        this.activity = activity;
        this.resources = resources;
    }

    /**
     * Resolves the item subtype for a URL entry. A non-empty subType extra on the activity's
     * intent wins; failing that, the subtype comes from the SKU metadata for url.skuGuid; failing
     * that, the result is NONE. For example, an intent without the extra plus an empty skuGuid
     * yields NONE. Because it reads SKU metadata, accept runs it on the io scheduler.
     */
    public static ItemSubType resolveItemSubType(EditViewActivity activity, BeautyMode targetBeauty, SkuTemplateUtils.SkuTryItUrl url) {
        Intent intent = activity.getIntent();
        ItemSubType itemSubType = ItemSubType.NONE;
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("subType"))) {
            itemSubType = ItemSubType.fromName(targetBeauty, intent.getStringExtra("subType"));
        } else if (!TextUtils.isEmpty(url.skuGuid)) {
            String livemakeupLiveCamSubType = SkuManager.createDefaultSkuFlow().createMetadata(url.skuGuid,
                                    SkuUnit.isSelectedSku(url.skuGuid)).getSubType();
            itemSubType = ItemSubType.fromName(targetBeauty, livemakeupLiveCamSubType);
        }
        return itemSubType;
    }

    @Override
    public void accept(AtomicReference<DownloadUseUtils.UseTemplate> templateRef)
    {
        DownloadUseUtils.UseTemplate template = templateRef.get();
        // A non-null template, url or picker selects a source. templateRef itself must not be
        // null.
        if (template != null ||
                this.url != null ||
                this.picker != null) {
            // Unless j2 accepts the template, a missing image state or a detectState of -2 defers
            // the work to TemplateScanObserver, which enters the panel after the next image state
            // change.
            if (!MakeupMenuBottomToolbar.j2(this.toolbar, template)) {
                if (this.imageState == null || this.imageState.detectState == -2) {
                    this.activity.addImageStateListener(new TemplateScanObserver(this, template));
                    return;
                }
            }
            MakeupMode curMode = StatusManager.getSharedInstance().getMakeupMode();
            BeautyMode curBeauty = StatusManager.getSharedInstance().getBeautyMode();
            ItemSubType curSubType = StatusManager.getSharedInstance().getItemSubType();
            if (template != null) {
                MakeupMode makeupMode = template.makeupMode;
                // Template entry also compares the subtype, so the same modes with a different
                // subtype still re-enter the panel.
                if (curMode != makeupMode || template.beautyMode != curBeauty || template.itemSubType != curSubType) {
                    this.toolbar.enterPanelWithSubType(makeupMode, template.beautyMode, template.itemSubType);
                } else {
                    Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel()::else 1");
                    // There is nothing to switch, so the busy session is closed here. The branches
                    // that enter a panel leave it open.
                    this.resources.busySession.close();
                }
            } else if (this.url != null) {
                Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel()::else 2");
                MakeupMode makeupMode = SkuTemplateUtils.beautyModeForName(this.url.type).getMakeupMode();
                BeautyMode beautyMode = SkuTemplateUtils.beautyModeForName(this.url.type);
                if ((curMode != makeupMode) | (curBeauty != beautyMode)) {
                    // The subtype is resolved off the main thread and the panel is entered on the
                    // main thread. The subscription is added to the activity's disposables.
                    this.activity.addDisposable(Single.fromCallable(() -> resolveItemSubType(this.activity, beautyMode, this.url))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((itemSubType) -> this.applyTemplateMode(makeupMode, beautyMode, itemSubType), ErrorHandler.DEFAULT));
                } else {
                    Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel()::else 3");
                    this.resources.busySession.close();
                }
            } else {
                Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel()::else 3");
                // Reached only when template and url are both null, so picker is non-null here.
                MakeupMode makeupMode = this.picker.getBeautyMode().getMakeupMode();
                BeautyMode beautyMode = this.picker.getBeautyMode();
                if ((curMode != makeupMode) | (curBeauty != beautyMode)) {
                    this.toolbar.enterPanel(makeupMode, beautyMode);
                } else {
                    Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel()::else 3");
                    this.resources.busySession.close();
                }
            }
        } else {
            // With no source, a finished scan goes to B2 when q2 accepts the activity, and to the
            // default panel otherwise. A missing or unfinished scan waits in FaceScanObserver.
            if (this.imageState != null && this.imageState.detectState != -2) {
                if (MakeupMenuBottomToolbar.q2(this.toolbar, this.activity)) {
                    MakeupMenuBottomToolbar.B2(this.toolbar);
                } else {
                    this.toolbar.enterDefaultPanel();
                }
            } else {
                this.activity.addImageStateListener(new FaceScanObserver(this));
            }
        }
    }

    public final void applyTemplateMode(MakeupMode makeupMode, BeautyMode beautyMode, ItemSubType itemSubType) {
        this.toolbar.enterPanelWithSubType(makeupMode, beautyMode, itemSubType);
    }
}
