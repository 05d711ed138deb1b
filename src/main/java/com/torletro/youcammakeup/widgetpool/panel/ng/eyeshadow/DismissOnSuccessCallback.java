/*
 * Responds to a finished Boolean task by rebuilding the eye shadow panel from the SKU unit's
 * current metadata while a busy indicator is shown. Failures get no handling.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.unit.BusySession;

import com.pf.common.rx.ErrorHandler;

import futures.TaskCallback;

import io.reactivex.internal.functions.Functions;

public class DismissOnSuccessCallback extends TaskCallback<Boolean> {
    private final EyeShadowPanel owner;

    public DismissOnSuccessCallback(EyeShadowPanel panel) {
        owner = panel;
    }

    @Override
    public void onSuccess(@Nullable Boolean aBoolean) {
        // The session closes in doFinally, so the indicator goes away on success, error or
        // disposal. The emitted value is dropped and errors go to the default handler.
        final BusySession session = owner.showBusyIndicator();
        owner.subscribe(
            EyeShadowPanel.buildSingle(
                owner,
                EyeShadowPanel.getSkuUnit(owner).getCurrentMetadataLocked()
            )
            .doFinally(session::close)
            .subscribe(Functions.emptyConsumer(), ErrorHandler.DEFAULT)
        );
    }

    @Override
    public void onFailure(Throwable t) {
    }
}
