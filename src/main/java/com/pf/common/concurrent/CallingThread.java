/*
 * Two executors: MAIN hands each runnable to PfCommon to run on the main thread, while ANY runs it
 * immediately on the caller's thread.
 */
package com.pf.common.concurrent;

import app.context.PfCommon;

import java.util.concurrent.Executor;

public enum CallingThread implements Executor{
    MAIN {
        @Override
        public void execute(Runnable runnable) {
            PfCommon.runOnMainThread(runnable);
        }
    },

    ANY {
        @Override
        public void execute(Runnable runnable) {
            runnable.run();
        }
    };

}
