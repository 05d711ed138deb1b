/*
 * Provides two ways to provoke failures on purpose: JAVA keeps filled long arrays alive and throws
 * a RuntimeException, while C passes both actions to the private native methods allocate and make.
 * The static initializer calls NativeEngine.ensureLoaded before any native method can run.
 */
package com.pf.common.debug;

import app.context.NativeEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum CrashMaker {
    JAVA {
        private final List<long[]> longArrays = new ArrayList<>();

        @Override
        public void consumeMemory() {
            // 1024 * 1280 longs at 8 bytes each is 10,485,760 bytes per call; the fill writes
            // every element, and the list keeps each array reachable.
            long[] a = new long[1024 * 1280];
            Arrays.fill(a, 1);
            longArrays.add(a);
        }

        @Override
        public void crash() {
            throw new RuntimeException("java crash test");
        }
    },
    C {
        @Override
        public void consumeMemory() {
            CrashMaker.allocateNativeMemory();
        }

        @Override
        public void crash() {
            CrashMaker.crashNative();
        }
    },
    ;

    static {
        NativeEngine.ensureLoaded();
    }

    private static native void make();

    private static native long allocate();

    static public CrashMaker[] getAll() {
        return new CrashMaker[]{JAVA, C};
    }

    public abstract void consumeMemory();

    public abstract void crash();

    static public void crashNative() {
        make();
    }

    static public long allocateNativeMemory() {
        return allocate();
    }
}
