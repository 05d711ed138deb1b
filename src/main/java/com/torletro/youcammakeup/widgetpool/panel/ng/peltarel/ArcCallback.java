/*
 * Handles the preset arc menu for one palette row. Remove and apply only write debug logs. The
 * favourite action runs a two-step asynchronous chain chosen by flag. Then, on the main thread, it
 * refreshes the row at position and reloads the panel's palettes. The subscription is registered
 * with the panel through addSubscription.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.peltarel;

import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.pf.common.utility.Log;

import app.pattern.ColorListAdapter;

import peltarel.PeltaRelUtilsKt;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import com.pf.common.rx.ErrorHandler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ArcCallback implements EditViewActivity.LifecycleCallbacks{
    public final int position;
    public final boolean flag;
    public final ColorListAdapter.ColorItem item;
    public final TouchListener touchListener;


    public ArcCallback(TouchListener touchListener, ColorListAdapter.ColorItem item, boolean flag, int position) {
        this.touchListener = touchListener;
        this.item = item;
        this.flag = flag;
        this.position = position;
    }

    @Override
    public void onPresetRemoved() {
        Log.debug("PeltaRelPanel", "onArcDelete");
    }

    @Override
    public void onPresetApplied() {
        Log.debug("PeltaRelPanel", "onArcHide");
    }

    /**
     * true (a favourite) deletes the palette's favourite row and then selects the palette. false
     * adds that row under "hair_dye" and then saves the item's colours. Neither Boolean is read,
     * so the first step only sets the order of calls.
     */
    public static SingleSource fetchColorSource(ColorListAdapter.ColorItem item, Boolean yes) {
        if (yes) {
            return PanelDataCenter.checkDownloadedAsync(item.getGuid())
                    .flatMap(downloaded -> fetchFullColors(item, downloaded));
        } else {
            return PanelDataCenter.checkSkuTemplateAsync(item.getGuid(), "hair_dye")
                    .flatMap(selected -> fetchColorsFor(item, selected));
        }
    }

    /**
     * Saves the item's colours under its guid; the emitted value goes on to refreshAfterApply
     * unread.
     */
    public static SingleSource fetchColorsFor(ColorListAdapter.ColorItem item, Boolean selected) {
        return PeltaRelUtilsKt.saveColorsAsync(item.getGuid(), item.getColors());
    }

    /**
     * Selects the palette by the item's guid.
     */
    public static SingleSource fetchFullColors(ColorListAdapter.ColorItem item, Boolean downloaded) {
        return PeltaRelUtilsKt.selectPaletteAsync(item.getGuid());
    }

    @Override
    public void onPresetFavorited() {
        Log.debug("PeltaRelPanel", "onArcAdd");
        item.getGuid();
        // Errors go to the default handler, so a failed step skips the row refresh and palette
        // reload.
        touchListener.peltaRelPanel.addSubscription(Single.just(flag)
                .flatMap(yes -> fetchColorSource(item, yes))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> refreshAfterApply(position, value), ErrorHandler.DEFAULT));
    }

    /**
     * The position parameter shadows the field. onPresetFavorited passes the field, and the
     * emitted value is ignored.
     */
    public final void refreshAfterApply(int position, Object lambda) {
        PeltaRelPanel.getPaletteAdapter(touchListener.peltaRelPanel).notifyItemChanged(position);
        PeltaRelPanel.reloadPalettes(touchListener.peltaRelPanel);
    }
}
