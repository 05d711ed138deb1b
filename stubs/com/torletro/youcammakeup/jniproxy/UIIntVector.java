// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

import java.util.ArrayList;
import java.util.List;

public class UIIntVector {
    private final List<Integer> items = new ArrayList<>();

    public long size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int get(int index) {
        return items.get(index);
    }

    public void add(int item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
    }

    public static long nativePointerOf(UIIntVector obj) {
        return 0;
    }
}
