/*
 * Keeps the state of one ad slot: its PFADInitParam, the adapter now in use, an initialized flag
 * and a destroyed flag. It nests AdListener2, the callback type that AdAdapter stores and
 * setListener replaces, and EmptyAdListener, the type of the provider field.
 */
package com.lanroRel;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

//广告数据管理
public class AdManager {
    /**
     * 监听器.
     */
    public static class AdListener2 {
        public void onLoaded() {
            throw null;
        }

        public void onRequestFailed(int i, String msg, int statusCode, int errorCode) {
            throw null;
        }

        public void onImpression(int i, String msg, int n1, int n2, boolean flag, String name) {
            throw null;
        }

        public void onClicked(String msg) {
            throw null;
        }

        public void onError(int i, String msg) {
            throw null;
        }

        public void onWarning(int i, String msg) {
            throw null;
        }

        public void onProgress(int i, String msg, int delta) {
            throw null;
        }
    }
    public EmptyAdListener provider;
    public PFADInitParam initParam;
    public int loadTimeout = 20;
    public AdAdapter currentProvider = null;
    public boolean initialized = false;
    /**
     * Final, so the AtomicBoolean itself is never replaced, and its false-to-true change can be
     * made atomically with compareAndSet.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean(false);

    public AdManager(PFADInitParam initParam) {
        this.initParam = initParam;
    }

    public void bindHandler(Handler handler) {

    }

    /**
     * Every callback has an empty body, so a subclass overrides only the ones it needs.
     */
    public static class EmptyAdListener {
        public void onStart(int index) {
        }

        public void onComplete() {
        }

        public void onPause(int index) {
        }

        public void onResume(int index) {

        }

        public void onStop(int index) {

        }

        public void onClose() {
        }

        public void onProgressed(int percent) {

        }
    }



}
