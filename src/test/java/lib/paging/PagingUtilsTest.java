/*
 * Checks that PagingUtils keeps items and their loaded values consistent when items are removed or
 * reloaded around a page load. The loader counts its calls in loads and returns each key
 * upper-cased with that count appended, so every value shows which load produced it.
 */
package lib.paging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PagingUtilsTest {
    private int loads;

    /** Loads each key as its upper case, with the number of the load it came in. */
    private final PagingUtils.DataLoader<String, String> loader = keys -> {
        loads++;
        Map<String, String> values = new HashMap<>();
        for (String key : keys) {
            values.put(key, key.toUpperCase() + loads);
        }
        return values;
    };

    private PagingUtils<String, String> paging(String... keys) {
        // With Runnable::run as the executor, the loader runs at once on the calling thread.
        return new PagingUtils<>(Arrays.asList(keys), loader, Runnable::run);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anItemRemovedBeforeItsPageLoadsStaysOut() {
        PagingUtils<String, String> paging = paging("a", "b", "c");
        paging.remove("b");
        // The first load happens after b is removed, giving A1 and C1, and c now sits at index 1.
        paging.getItem(0);
        idle();

        assertEquals(Arrays.asList("A1", "C1"), paging.getItems());
        assertEquals("C1", paging.getItem(1).get());
    }

    @Test
    public void aReloadedItemKeepsItsValueWhenAnItemBeforeItIsRemovedMeanwhile() {
        PagingUtils<String, String> paging = paging("a", "b", "c");
        paging.getItem(0);
        idle();
        // The first load gave A1, B1 and C1. The reload of c and the removal of a both happen
        // before idling. The second load gives C2, which must land on c even though c has moved to
        // index 1.
        paging.reloadItem(2);
        paging.remove("a");
        idle();

        List<String> items = paging.getItems();
        assertEquals(Arrays.asList("B1", "C2"), items);
    }
}
