package com.torletro.youcammakeup.utility;

import app.network.response.GetTreeResponse;

import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.torletro.youcammakeup.utility.networkcache.MakeupItemTreeManager;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/** Loads the makeup item tree of a display type ahead of the panels that list its items. */
public final class MakeupItemPreloader {
    private MakeupItemPreloader() {
    }

    /**
     * The tree through the Factory's display-type task: its cache answers while the tree is up to date, else the
     * server; a new tree is kept in MakeupItemTreeManager by the cache's helper. No extra category (id 0).
     */
    public static Single<GetTreeResponse> preload(MakeupItemTreeManager.DisplayMakeupType type) {
        return new Factory.DisplayTypeTask(LocaleUtils.getLocaleCode(), 0L, type).build().subscribeOn(Schedulers.io());
    }
}
