/*
 * Checks ItemAdapter's selection rules and item replacement, using an adapter with no view holder
 * factories over plain items. Each selection call returns whether it changed anything. The current
 * item follows the selected position, and a disabled adapter reports position 0 as not selected.
 */
package app.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemAdapterTest {

    /**
     * Has no members, so items are told apart only by identity.
     */
    private static final class Named implements ItemAdapter.Item {
    }

    @Test
    public void selectionKeepsToValidPositionsAndFollowsTheCurrentItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Named a = new Named();
        Named b = new Named();
        List<Named> items = Arrays.asList(a, b, new Named());
        ItemAdapter<Named, SelectableAdapter.SelectableViewHolder> adapter = new ItemAdapter<>(activity,
                Collections.<SelectableAdapter.ViewHolderFactory<SelectableAdapter.SelectableViewHolder>>emptyList(), items);

        // Position 3 is past the three items, so nothing is selected and the call returns false.
        assertFalse(adapter.selectPosition(3));
        assertTrue(adapter.selectPosition(1));
        // Selecting the position that is already selected changes nothing and returns false.
        assertFalse(adapter.selectPosition(1));
        assertSame(b, adapter.getCurrentItem());

        assertTrue(adapter.setSelectedPosition(0));
        // setSelectedPosition(0) replaces the earlier selection, which leaves only position 0.
        assertEquals(Collections.singleton(0), adapter.getSelectedPositions());
        assertSame(a, adapter.getCurrentItem());

        adapter.setDisabled(true);
        // Once the adapter is disabled, position 0 no longer reads as selected.
        assertFalse(adapter.isSelected(0));
        // Passing -1 returns true and leaves getFirstSelected at -1.
        assertTrue(adapter.setSelectedPosition(-1));
        assertEquals(-1, adapter.getFirstSelected());
    }

    @Test
    public void replacingTheFirstItemPutsTheNewItemInItsPlace() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Named replacement = new Named();
        ItemAdapter<Named, SelectableAdapter.SelectableViewHolder> adapter = new ItemAdapter<>(activity,
                Collections.<SelectableAdapter.ViewHolderFactory<SelectableAdapter.SelectableViewHolder>>emptyList(),
                Arrays.asList(new Named(), new Named()));

        adapter.replaceItem(replacement, 0);
        // replaceItem puts the new item at the given index, so getItem(0) returns that very
        // instance.
        assertSame(replacement, adapter.getItem(0));
    }
}
