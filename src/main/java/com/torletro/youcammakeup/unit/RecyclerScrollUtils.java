package com.torletro.youcammakeup.unit;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrolls a list so an item shows, as {@link ScrollUtils} does.
 */
public final class RecyclerScrollUtils {

    private RecyclerScrollUtils() {
    }

    public static void scrollIntoView(@NonNull RecyclerView recyclerView, int position) {
        ScrollUtils.scrollIntoView(recyclerView, position);
    }

    public static void scrollToPosition(@NonNull RecyclerView recyclerView, int position) {
        ScrollUtils.scrollIntoViewIfNeeded(recyclerView, position, false);
    }

    public static void scrollToPosition(@NonNull RecyclerView recyclerView, int position, boolean smoothScroll) {
        ScrollUtils.scrollIntoViewIfNeeded(recyclerView, position, smoothScroll);
    }

    /** Brings the item to the middle of the list (not while touch exploration is on). */
    public static void scrollToCenter(RecyclerView recyclerView, int position) {
        ScrollUtils.centerPosition(recyclerView, position);
    }

    public static void smoothScrollToCenter(RecyclerView recyclerView, int position) {
        ScrollUtils.centerPosition(recyclerView, position);
    }
}
