/*
 * Checks ExposedItemTracker on a RecyclerView: each adapter position on screen is reported the
 * first time it is seen, none is reported twice, and reset starts the count over. The list has
 * three rows, each 40 px high, and all of them show in the activity, so positions 0 to 2 are
 * visible together.
 */
package com.torletro.youcammakeup.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExposedItemTrackerTest {

    @Test
    public void reportsEachShownPositionOnceUntilReset() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        // The layout manager stacks the rows vertically, one under another.
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                // A fixed 40 px height keeps all three rows in view.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
                // ViewHolder is abstract, so an empty anonymous subclass wraps the row.
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        activity.setContentView(list);
        // Idling lets the list lay out its rows before the tracker reads which of them show.
        ShadowLooper.idleMainLooper();
        ExposedItemTracker tracker = new ExposedItemTracker(list);

        assertEquals(Arrays.asList(0, 1, 2), tracker.getNewlyVisiblePositions());
        // Nothing has changed on screen, so a second call finds no new position.
        assertTrue(tracker.getNewlyVisiblePositions().isEmpty());
        tracker.reset();
        // After reset, the same three visible positions count as new again.
        assertEquals(Arrays.asList(0, 1, 2), tracker.getNewlyVisiblePositions());
    }
}
