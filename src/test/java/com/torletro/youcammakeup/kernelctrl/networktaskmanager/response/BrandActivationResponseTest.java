/*
 * Checks BrandActivationResponse's parsing of an expired activation and the message
 * buildErrorMessage forms for the EXPIRED status. The first test reads the status, the expiry time
 * in epoch milliseconds and the ip back through getters; the second passes null as the third
 * argument and looks only for the formatted day in the text.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI.ResponseStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrandActivationResponseTest {

    @Test
    public void expiredActivationKeepsItsStatusAndDate() throws Exception {
        BrandActivationResponse response = new BrandActivationResponse(
                "{\"status\":\"expired\",\"expiredDate\":1700000000000,\"ip\":\"10.0.0.1\"}");

        // The lowercase status string maps to ResponseStatus.EXPIRED.
        assertEquals(ResponseStatus.EXPIRED, response.getStatus());
        assertEquals(1700000000000L, response.getExpiredDate());
        assertEquals("10.0.0.1", response.getIp());
    }

    @Test
    public void expiredMessageNamesTheExpiryDay() {
        // noon UTC, so the day is the same in every time zone within 11 hours of it
        String message = BrandActivationResponse.buildErrorMessage(ResponseStatus.EXPIRED, 1700049600000L, null);
        // The message itself is the assertion text, so a failure shows what was printed; the day
        // is written year first, separated by slashes, with two-digit month and day.
        assertTrue(message, message.contains("2023/11/15"));
    }
}
