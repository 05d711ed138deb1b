/*
 * Reports which adapter positions of a RecyclerView have become shown since the previous call. A
 * BitSet remembers which positions were shown last time, and reset clears it so every shown
 * position counts as new again.
 */
package com.torletro.youcammakeup.unit;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;

public class ExposedItemTracker {
    private final RecyclerView recyclerView;
    private final BitSet visibleItems = new BitSet();

    public ExposedItemTracker(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Each position is checked with ScrollUtils.isPositionShown. For example, if positions 0–3
     * were shown and now 2–5 are, the result is 4 and 5, and bits 0 and 1 are cleared so those
     * positions are reported again if they reappear. With no adapter an empty list is returned.
     */
    public final Collection<Integer> getNewlyVisiblePositions() {
        Collection<Integer> result = new ArrayList<>();
        if (recyclerView.getAdapter() == null) {
            return result;
        }
        int count = recyclerView.getAdapter().getItemCount();
        for (int i = 0; i < count; ++i) {
            if (!visibleItems.get(i) && ScrollUtils.isPositionShown(recyclerView, i)) {
                result.add(i);
            }
            visibleItems.set(i, ScrollUtils.isPositionShown(recyclerView, i));
        }

        for (Integer t : result) {
        }
        return result;
    }

    public final void reset() {
        visibleItems.clear();
    }
}
