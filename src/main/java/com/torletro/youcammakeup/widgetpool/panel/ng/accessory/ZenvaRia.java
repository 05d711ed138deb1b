package com.torletro.youcammakeup.widgetpool.panel.ng.accessory;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.sku.SkuFilterSetting;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.template.MakeupItemId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.colorpicker.EditingSessionPanel;
import app.multilayer.DatabaseHelper;
import app.state.BeautifierCommitHelper;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The base of the accessory panels (eyewear, hat, headband, necklace, earrings): lists the SKUs of
 * the panel's beauty mode, hands them to the panel for its stylist, and runs a chosen SKU through
 * the panel's steps (put it in the state, update the stylist's accessory, read the preview back).
 * The panels come in two versions that name the same steps differently; each step of one name
 * hands on to its other name, so either set of overrides runs.
 */
public abstract class ZenvaRia extends EditingSessionPanel
{
    private static final String TAG = "ZenvaRia";

    public final Stylist stylist = Stylist.getInstance();
    /** Done once the panel's SKUs are loaded and handed to its stylist. */
    public final SettableFuture<Void> future = SettableFuture.create();
    private final List<SkuMetadata> skus = new ArrayList<>();

    /** The face the last committed image state edits; -2 when there is none. */
    public static int getFaceIndex()
    {
        try
        {
            return BeautifierCommitHelper.getLastImageState().faceIndex;
        }
        catch (Throwable e)
        {
            Log.errorWithThrowable(TAG, "faceIndex exception", e);
            return -2;
        }
    }

    /** The panel's makeup state. */
    public final MakeupState getCurrentMakeupState()
    {
        return getDataEditState();
    }

    public abstract YMKPrimitiveData.Mask getMask();

    /** The guid of the SKU the state holds, null when none. */
    public abstract String getSelectedKey();

    /** Puts the SKU into the panel's state. */
    public abstract void applySku(SkuMetadata sku);

    public Stylist.StylistFeature getStylistMode()
    {
        return getStylistStage();
    }

    public Stylist.StylistStage getStylistStage()
    {
        return Stylist.StylistStage.NULL;
    }

    /** The state's effect of this accessory, null when none. */
    public AbstractMakeupState.BaseEffect getMakeupState()
    {
        return getCurrentEffect();
    }

    public AbstractMakeupState.BaseEffect getCurrentEffect()
    {
        return null;
    }

    /** The store page of this accessory. */
    public Intent createResultIntent()
    {
        return createIapIntent();
    }

    public Intent createIapIntent()
    {
        return null;
    }

    /** The download page's extras for this accessory's category. */
    public void prepareResultIntent(Intent intent)
    {
        putDownloadExtras(intent);
    }

    public void putDownloadExtras(Intent intent)
    {
    }

    /** The mode's SKUs are loaded: the stylist takes them and the state's accessory. */
    public void onSkuMetadataLoaded(Collection<SkuMetadata> skus)
    {
        initStylist(skus);
    }

    public void initStylist(Collection<SkuMetadata> skus)
    {
    }

    /** The panel is shown with its SKUs. */
    public void refreshZenvaRia()
    {
        sendPageViewEvent();
    }

    public void sendPageViewEvent()
    {
    }

    /** The stylist's accessory for the SKU (an empty guid clears it). */
    public Completable createSkuObservable(String skuGuid)
    {
        return updateAccessory(skuGuid);
    }

    public Completable updateAccessory(String skuGuid)
    {
        return Completable.complete();
    }

    /** The stylist's accessory read back into the panel's state. */
    public Completable createPreviewObservable()
    {
        return loadStateFromStylist();
    }

    public Completable loadStateFromStylist()
    {
        return Completable.complete();
    }

    /** The preview shows the state: the stylist follows it. */
    public void onPreviewReady()
    {
        refreshStylist();
    }

    public void refreshStylist()
    {
    }

    /** The state to save for this panel. */
    public MakeupState createDataEditState()
    {
        return createSavedState();
    }

    public MakeupState createSavedState()
    {
        return new MakeupState(getDataEditState());
    }

    public void setPreviewEnabled(boolean isOn)
    {
    }

    public void setFlipped(boolean isFlipped)
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.panel_accessory, container, false);
    }

    /** Loads the SKUs of the panel's mode when the panel resumes. */
    @Override
    public Completable createPanelHandler(MakeupItemId templateItemId)
    {
        return Single.fromCallable(this::loadSkus)
                .subscribeOn(DatabaseHelper.scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(this::showSkus)
                .ignoreElement()
                .doOnError(future::setException)
                .doOnComplete(() -> future.set(null));
    }

    private List<SkuMetadata> loadSkus()
    {
        return SkuManager.createDefaultSkuFlow().getMetadataList(new SkuFilterSetting.SkuFilterSettingBuilder()
                .setType(getBeautyMode().getFeatureType().toString())
                .build());
    }

    private void showSkus(List<SkuMetadata> loaded)
    {
        skus.clear();
        skus.addAll(loaded);
        onSkuMetadataLoaded(skus);
        final List<String> names = new ArrayList<>();
        for (SkuMetadata sku : skus)
        {
            names.add(sku.getName());
        }
        final ListView list = findViewByResId(R.id.patternGridView);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, names));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener((parent, view, position, id) -> onSkuSelected(skus.get(position)));
        refreshZenvaRia();
    }

    /**
     * The chosen SKU goes into the state and the stylist takes it; the engine applies it (a history
     * step, the panel's stylist feature), the stylist's accessory follows, and the preview is read back.
     */
    private void onSkuSelected(SkuMetadata sku)
    {
        applySku(sku);
        onPreviewReady();
        subscribe(Completable.fromFuture(chainBeautifierTask(new Stylist.BeautifierTaskFactory.ApplyEffectTask(new MakeupState(getDataEditState()),
                        BeautifierTaskInfo.builder().withViewEngineUpdate().withRenderEffect().withHistory().build()).setFeature(getStylistMode()).build()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .andThen(Completable.defer(() -> createSkuObservable(sku.getGuid())))
                .andThen(Completable.defer(this::createPreviewObservable))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPreviewReady, ErrorHandler.DEFAULT));
    }
}
