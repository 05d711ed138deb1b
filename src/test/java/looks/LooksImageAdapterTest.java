/*
 * Checks that LooksImageAdapter.NATURAL_MODE loads its default look GUIDs in file order, blocking
 * on the returned stream until they arrive.
 */
package looks;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LooksImageAdapterTest {

    @Test
    public void theBuiltInLooksAreListedByTheLooksToolbarsMode() {
        // The built-in file's two natural looks for the editor.
        assertEquals(Arrays.asList("look_day", "look_party"), LooksImageAdapter.NATURAL_MODE.loadDefaultGuids().blockingGet());
    }
}
