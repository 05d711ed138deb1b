/*
 * Scroll helpers for RecyclerView lists, all driven through the list's own message queue or a
 * shared main-thread handler so they act after pending layout work. Visibility checks decide
 * whether a position needs scrolling at all; the align and center routines compute a horizontal
 * pixel offset from child view edges and scroll by it smoothly. When the needed view holders are
 * not yet laid out, ScrollRetryTask jumps to the position and reposts itself a bounded number of
 * times, holding the list only weakly. Every align and center entry point does nothing while touch
 * exploration is on.
 */
package com.torletro.youcammakeup.unit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.context.PfCommon;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class ScrollUtils {
    /**
     * Created when the class first loads, so the shared app context must already be set; the
     * service may be null, which isTouchExplorationOn allows for.
     */
    public static final AccessibilityManager accessibilityManager = (AccessibilityManager) PfCommon.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
    /**
     * Shared main-thread handler that both the retry tasks and the smooth-scroll posts use.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /** Scrolls the position into view (= scrollIntoView; the panels' name). */
    public static void scrollTo(@NonNull RecyclerView recyclerView, int position) {
        scrollIntoView(recyclerView, position);
    }

    public static void scrollIntoView(@NonNull RecyclerView recyclerView, int position) {
        ScrollUtils.scrollIntoViewIfNeeded(recyclerView, position, false);
    }

    /**
     * Posting defers the check until the list processes its queue, so visibility is judged on a
     * laid-out state rather than mid-update.
     */
    public static void scrollIntoViewIfNeeded(@NonNull final RecyclerView recyclerView, final int position, final boolean smoothScroll) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                ScrollUtils.ensureVisibleVertically(recyclerView, position, smoothScroll);
            }
        });
    }

    public static void scrollHorizontallyIntoView(@NonNull final RecyclerView recyclerView, final int position, final boolean smoothScroll) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                ensureVisibleHorizontally(recyclerView, position, smoothScroll);
            }
        });
    }

    public static boolean isTouchExplorationOn() {
        if (accessibilityManager != null && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * Compares the holder's adapter position with the requested one because, while adapter changes
     * are pending, the holder found by layout position can belong to another item; isShown then
     * requires it and its ancestors to be visible.
     */
    public static boolean isPositionShown(@NonNull RecyclerView recyclerView, int position) {
        RecyclerView.ViewHolder firstCompletelyVisibleHolder = recyclerView.findViewHolderForLayoutPosition(position);
        if (firstCompletelyVisibleHolder != null && firstCompletelyVisibleHolder.getAdapterPosition() == position) {

            if (firstCompletelyVisibleHolder.itemView.isShown()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts the item as shown only when its right edge, in the parent's coordinates, is strictly
     * left of the list's right edge: with list left 20 and right 320, an item right of 290 gives
     * 310 and is shown, while 300 gives 320 and is not.
     */
    public static boolean isPositionHorizontallyShown(@NonNull RecyclerView recyclerView, int position) {
        RecyclerView.ViewHolder firstCompletelyVisibleHolder = recyclerView.findViewHolderForLayoutPosition(position);
        if (firstCompletelyVisibleHolder != null && firstCompletelyVisibleHolder.getAdapterPosition() == position) {
            View itemView = firstCompletelyVisibleHolder.itemView;
            int rightViewPosition = recyclerView.getLeft() + itemView.getRight();

            return itemView.isShown() && rightViewPosition < recyclerView.getRight();
        }
        return false;
    }

    /**
     * Scrolls only when the position is not already shown, so a visible item never causes a jump.
     */
    public static void ensureVisibleVertically(RecyclerView recyclerView, int position, boolean smoothScroll) {
        if (!isPositionShown(recyclerView, position)) {
            // Stops any running fling first so it cannot carry the list away after the jump.
            recyclerView.stopScroll();
            if (smoothScroll) {
                recyclerView.smoothScrollToPosition(position);
            } else {
                recyclerView.scrollToPosition(position);
            }
        }
    }

    public static void ensureVisibleHorizontally(RecyclerView recyclerView, int position, boolean smoothScroll) {
        if (!isPositionHorizontallyShown(recyclerView, position)) {
            recyclerView.stopScroll();
            if (smoothScroll) {
                recyclerView.smoothScrollToPosition(position);
            } else {
                recyclerView.scrollToPosition(position);
            }
        }
    }

    /**
     * Scrolls smoothly by x pixels relative to the current offset, not to an absolute position.
     */
    public static void scrollHorizontallyTo(final RecyclerView recyclerView, int x) {
        recyclerView.smoothScrollBy(x, 0);
    }

    /**
     * Aims to fit the span from srcPosition's item to destPosition's item in view; the retry task
     * is built with one allowed retry, so performScroll runs at most twice.
     */
    public static void alignToPositions(final RecyclerView recyclerView, final int destPosition, final int srcPosition) {
        if (recyclerView == null || isTouchExplorationOn()) {
            return;
        }

        // Ensures that scrollToPosition is executed after requestLayout finished.
        ScrollRetryTask task = new ScrollRetryTask(recyclerView, destPosition, srcPosition, 1) {
            @Override
            public void performScroll(@NonNull RecyclerView recyclerView, int position, int offset) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                RecyclerView.ViewHolder offsetHolder = recyclerView.findViewHolderForAdapterPosition(offset);
                if (holder != null && offsetHolder != null) {
                    alignViewsHorizontally(recyclerView, holder.itemView, offsetHolder.itemView);
                } else {
                    // Either holder is not laid out yet, so this jumps to the target and lets the
                    // retry run after the resulting layout.
                    recyclerView.stopScroll();
                    recyclerView.scrollToPosition(position);
                    retry();
                }
            }
        };

        mainHandler.post(task);
    }

    /**
     * Computes the offset from the list's current child positions at call time; only the scroll
     * itself is deferred to the main handler.
     */
    public static void alignViewsHorizontally(final RecyclerView recyclerView, View destView, View srcView) {
        if (recyclerView == null || isTouchExplorationOn()) {
            return;
        }
        
        final ViewGroup viewParent = (ViewGroup) recyclerView.getParent();

        int recyclerViewWidth = recyclerView.getWidth();
        int recyclerViewLeft = recyclerView.getLeft();
        int recyclerViewRight = recyclerView.getRight();

        // The list's left offset in its parent, added to both child edges below. It is 0 when the
        // list has no parent.
        int parentOffset = viewParent != null ? recyclerViewLeft : 0;

        int srcViewLeft = parentOffset + srcView.getLeft();
        int destViewRight = parentOffset + destView.getRight();
        
        int scrollOffset;

        // Example: list width 300, src left 50, dest right 280. The span is 230, which is under
        // 300, so it scrolls by 50 minus left.
        if (destViewRight - srcViewLeft < recyclerViewWidth) {
            scrollOffset = srcViewLeft - recyclerViewLeft;
        } else {
            // When the span does not fit, the destination's right edge is lined up with the list's
            // right edge: with list left 0 and right 300, src left 10 and dest right 400, the span
            // is 390 and the scroll is 400 minus 300, so 100.
            scrollOffset = destViewRight - recyclerViewRight;
        }


        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ScrollUtils.scrollHorizontallyTo(recyclerView, scrollOffset);
            }
        });

    }

    /**
     * Runs through a retry task so that an item not yet laid out is first jumped to and centered
     * on the second run.
     */
    public static void centerPosition(final RecyclerView recyclerView, int position) {
        if (recyclerView == null || isTouchExplorationOn()) {
            return;
        }

        final ScrollRetryTask task = new ScrollRetryTask(recyclerView, position, -1, 1) {
            @Override
            public void performScroll(@NonNull RecyclerView recyclerView, int position, int offset) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    centerView(recyclerView, holder.itemView);
                } else {
                    recyclerView.stopScroll();
                    recyclerView.scrollToPosition(position);
                    retry();
                }
            }
        };

        mainHandler.post(task);

    }

    public static void centerView(final RecyclerView recyclerView, View srcView) {
        if (recyclerView == null || isTouchExplorationOn()) {
            return;
        }

        int recyclerViewWidth = recyclerView.getWidth();
        int srcViewWidth = srcView.getWidth();
        // Example: list width 300, item width 60, item left 200 gives 200 minus 120, so an offset
        // of 80 that puts the item in the list's middle.
        double scrollOffset = srcView.getLeft() - (recyclerViewWidth - srcViewWidth) * 0.5;

        final ViewGroup viewParent = (ViewGroup) recyclerView.getParent();
        if (viewParent != null) {
            // Shifts the result by half the width the parent has beyond the list, so the item
            // centers on the parent: with parent width 400 the offset above becomes 80 plus 50, so
            // 130.
            scrollOffset += (viewParent.getWidth()-recyclerViewWidth) * 0.5;
        }
        // The cast truncates toward zero, dropping any half pixel.
        final int finalScrollOffset = (int) scrollOffset;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ScrollUtils.scrollHorizontallyTo(recyclerView, finalScrollOffset);
            }
        });
    }

    /**
     * Ensures that scrollToPosition is executed in performScroll after requestLayout finished.
     */
    public static abstract class ScrollRetryTask implements Runnable {

        /**
         * A weak reference lets a queued retry run without keeping a detached list alive; once the
         * list is collected, run finds no valid position and does nothing.
         */
        public final Reference<RecyclerView> viewRef;
        public final int position;
        public final int offset;

        public final int maxAttempts;
        /**
         * Counts completed runs; with maxAttempts 1, the first run sets it to 1 and may retry, the
         * second sets it to 2, after which retry posts nothing.
         */
        public int attempts = 0;

        public ScrollRetryTask(RecyclerView recyclerView, int position, int offset, int maxAttempts) {
            this.viewRef = new WeakReference<RecyclerView>(recyclerView);
            this.position = position;
            this.maxAttempts = maxAttempts;
            this.offset = offset;
        }

        /**
         * A position is valid only when the list and its adapter exist and the position lies in 0
         * to itemCount minus 1.
         */
        public static boolean isValidPosition(RecyclerView recyclerView, int position) {
            if (recyclerView == null) {
                return false;
            }

            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            return adapter != null && position >= 0 && position < adapter.getItemCount();
        }

        /**
         * Uses greater-than, so a task runs up to maxAttempts plus one times in total.
         */
        public final boolean isExhausted() {
            return (attempts > maxAttempts);
        }

        public final void retry() {
            if (isExhausted()) {
                return;
            }

            // Run this task again on the main thread.
            ScrollUtils.getMainHandler().post(this);
        }

        public abstract void performScroll(@NonNull RecyclerView recyclerView, int position, int offset);

        @Override
        public final void run() {
            if (isExhausted()) {
                return;
            }
            attempts++;

            RecyclerView recyclerView = viewRef.get();

            // Passes the offset through only when both positions are valid, falls back to -1 when
            // only the target is, and skips the scroll entirely when the target is invalid.
            if (isValidPosition(recyclerView, offset) && isValidPosition(recyclerView, position)) {
                performScroll(recyclerView, position, offset);
            } else if (isValidPosition(recyclerView, position)) {
                performScroll(recyclerView, position, -1);
            }
        }
    }


}
