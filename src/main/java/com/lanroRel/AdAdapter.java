/*
 * Abstract base for one ad adapter: subclasses implement load, show and destroy, while this class
 * keeps the init parameters, the settings taken from them, the Context and an optional
 * AdManager.AdListener2. Status flags are public fields set through setters (loaded has none) and
 * read through the is* getters. The default hooks do nothing: onResume and onPause are empty,
 * buildView reports NO_IMPLEMENT, inflateView returns null and isBlocked returns false. release
 * clears the four references and leaves the flags as they are.
 */
package com.lanroRel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

import app.ads.LoadOptions;

public abstract class AdAdapter {

    public boolean loaded;
    public boolean shown = false;
    public boolean attached = false;
    public boolean expired = false;
    /**
     * Starts true, and is held in an AtomicBoolean so it can be read and changed atomically across
     * threads.
     */
    public AtomicBoolean active = new AtomicBoolean(true);
    public PFADInitParam initParam;
    public LoadOptions adSettings;
    public Context context;
    public AdManager.AdListener2 listener;

    public AdAdapter(@NonNull Context activity, @NonNull PFADInitParam param, @Nullable AdManager.AdListener2 listener) {
        this.initParam = param;
        // adSettings keeps the LoadOptions object the param held at construction, so a later
        // setSettings on the param does not change it.
        this.adSettings = initParam.settings;
        this.context = activity;
        this.listener = listener;
    }

    public abstract void load();
    public abstract void show();
    public abstract void destroy();
    public void onResume() {

    }
    public void onPause() {

    }
    public void setAttached(boolean attached) {
        this.attached = attached;
    }
    public void setListener(@Nullable AdManager.AdListener2 listener) {
        this.listener = listener;
    }
    public void setShown(boolean shown) {
        this.shown = shown;
    }
    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void release(){
        this.initParam = null;
        this.adSettings = null;
        this.context = null;
        this.listener = null;
    }

    public PFAdViewResult buildView(@NonNull ViewGroup viewGroup, @Nullable View view){
        PFAdViewResult.ViewError error = PFAdViewResult.ViewError.NO_IMPLEMENT;
        return PFAdViewResult.create().setError(error);

    }
    public View inflateView(ViewGroup container, int layoutId){
        return null;
    }

    public boolean isBlocked(){
        return false;
    }
    public boolean isAttached() {
        return attached;
    }

    public boolean isShown() {
        return shown;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isLoaded() {
        return loaded;
    }

}
