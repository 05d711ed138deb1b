/*
 * Checks that CustomerInfoResponse reads the customers in the result array and merges repeated
 * ones.
 */
package app.network.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torletro.youcammakeup.unit.sku.CustomerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerInfoResponseTest {

    @Test
    public void repeatedCustomersMerge() {
        CustomerInfoResponse response = new CustomerInfoResponse("{\"status\":\"ok\",\"result\":["
                + "{\"customerId\":\"1\",\"iconURL\":\"http://a/1.png\"},"
                + "{\"customerId\":\"1\",\"iconURL\":\"http://a/1.png\"},"
                + "{\"customerId\":\"2\",\"iconURL\":\"http://a/2.png\"}]}");

        // Customer 1 appears twice with the same icon and customer 2 once. The result holds two
        // customers, so the identical entries collapse into one.
        assertEquals(2, response.getCustomers().size());
        assertTrue(response.getCustomers().contains(new CustomerInfo("2", "http://a/2.png")));
    }
}
