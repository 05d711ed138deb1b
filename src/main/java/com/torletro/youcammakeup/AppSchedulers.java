package com.torletro.youcammakeup;

import app.multilayer.DatabaseHelper;

import io.reactivex.Scheduler;

/**
 * The thread the app's template database work runs on ({@link DatabaseHelper}'s), for loading
 * patterns, palettes and SKU colors.
 */
public final class AppSchedulers {

    public static final Scheduler IoScheduler = DatabaseHelper.SCHEDULER;
    public static final Scheduler b = DatabaseHelper.SCHEDULER;

    private AppSchedulers() {
    }
}
