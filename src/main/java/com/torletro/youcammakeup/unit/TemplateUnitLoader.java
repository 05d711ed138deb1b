package com.torletro.youcammakeup.unit;

import com.torletro.youcammakeup.template.TemplateUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/** Reloads the template units: the templates' listeners are told again that the templates changed. */
public final class TemplateUnitLoader {
    public static final TemplateUnitLoader INSTANCE = new TemplateUnitLoader();

    private TemplateUnitLoader() {
    }

    /** Runs TemplateUtils.refreshTemplates in the background; emits no item, completes when done. */
    public Observable<Object> reload() {
        return Completable.fromAction(TemplateUtils::refreshTemplates).subscribeOn(Schedulers.io()).toObservable();
    }
}
