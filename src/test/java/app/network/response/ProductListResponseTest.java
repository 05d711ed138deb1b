/*
 * Checks that ProductListResponse reads ad units together with their items, turns number strings
 * into numbers, and leaves no product list when the status is an error.
 */
package app.network.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ad.AdUnitContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductListResponseTest {

    @Test
    public void parsesAdUnitsAndSkipsContentWithoutUnit() {
        ProductListResponse response = new ProductListResponse("{\"status\":\"ok\",\"result\":["
                + "{\"adUnit\":{\"adUnitID\":\"u1\",\"rotationPeriod\":\"7\"},"
                + "\"adUnitItems\":[{\"adUnitItemID\":\"i1\",\"weight\":\"3\",\"endDate\":1700000000000}]},"
                + "{\"adUnitItems\":[]}]}");

        // The second result has no adUnit, so only the first becomes a product.
        assertEquals(1, response.getProducts().size());
        AdUnitContent content = response.getProducts().get(0);
        assertEquals("u1", content.getAdUnit().getAdUnitID());
        // rotationPeriod and weight arrive as the strings "7" and "3" and are read as ints.
        // endDate arrives as a number and is kept as a long.
        assertEquals(7, content.getAdUnit().rotationPeriod);
        assertEquals(1, content.getAdUnitItems().size());
        assertEquals(3, content.getAdUnitItems().get(0).getWeight());
        assertEquals(1700000000000L, content.getAdUnitItems().get(0).getEndDate());
    }

    @Test
    public void errorStatusGivesNoProducts() {
        assertNull(new ProductListResponse("{\"status\":\"error\"}").getProducts());
    }
}
