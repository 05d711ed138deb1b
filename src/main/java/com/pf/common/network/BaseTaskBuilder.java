/*
 * Abstract fluent builder that holds a cache strategy, a task priority and an optional activity;
 * each setter returns the same builder, and a subclass turns the settings into a Single in build.
 */
package com.pf.common.network;

import android.app.Activity;

import com.pf.common.utility.CacheStrategies;

import io.reactivex.Single;
import validation.Preconditions2;

public abstract class BaseTaskBuilder<T> {
    /**
     * These defaults apply when a setter is never called: DELAY_ONE caching and NORMAL priority.
     * Only the activity setter rejects null.
     */
    public CacheStrategies.Strategy cacheStrategy = CacheStrategies.Strategy.DELAY_ONE;
    public NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
    public Activity lifecycleActivity;

    public BaseTaskBuilder<T> withLifecycleActivity(Activity activity) {
        this.lifecycleActivity = Preconditions2.checkNotNull(activity);
        return this;
    }

    public BaseTaskBuilder<T> withPriority(NetworkTaskManager.TaskPriority priority) {
        this.priority = priority;
        return this;
    }

    public BaseTaskBuilder<T> withCacheStrategy(CacheStrategies.Strategy cacheStrategy) {
        this.cacheStrategy = cacheStrategy;
        return this;
    }

    public abstract Single<T> build();
}
