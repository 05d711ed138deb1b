/*
 * Checks how responses get their status. ShoppingLinksResponse reads the status itself, while
 * Gson-based responses go through ResponseConverter with GsonBaseResponse.GSON. The tests cover a
 * known status written in another case, an unknown status and a missing one, and the two paths
 * treat a missing status differently.
 */
package app.network.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.reflect.TypeToken;
import com.pf.common.network.ResponseConverter;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI.ResponseStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ResponseParsingTest {

    @Test
    public void shoppingLinksAreReadFromAnOkResponse() {
        ShoppingLinksResponse response = new ShoppingLinksResponse(
                "{\"status\":\"ok\",\"resultList\":[{\"guid\":\"g1\",\"shoppingLink\":\"https://shop.invalid/g1\"}]}");

        assertEquals(ResponseStatus.OK, response.getStatus());
        // Each result entry becomes a guid-to-link pair in the map.
        assertEquals(Collections.singletonMap("g1", "https://shop.invalid/g1"), response.getShoppingLinks());
        // An error status gives no map, even when resultList is empty.
        assertNull(new ShoppingLinksResponse("{\"status\":\"error\",\"resultList\":[]}").getShoppingLinks());
    }

    @Test
    public void gsonResponseTakesTheServersStatusAndMapsAnUnknownOne() {
        ResponseConverter<ErrorResponse> converter = new ResponseConverter.GsonConverter<>(
                GsonBaseResponse.GSON, new TypeToken<ErrorResponse>() {});

        // "Error" in mixed case still maps to ERROR, and the error code and type are read along
        // with it.
        ErrorResponse error = converter.convert("{\"status\":\"Error\",\"errorCode\":40012,\"errorType\":\"quota\"}");
        assertEquals(ResponseStatus.ERROR, error.getResponseStatus());
        assertEquals(40012, error.getErrorCode());
        assertEquals("quota", error.getErrorType());

        // A status the enum doesn't know maps to UNKNOWN_STATUS.
        assertEquals(ResponseStatus.UNKNOWN_STATUS, converter.convert("{\"status\":\"busy\"}").getResponseStatus());
        // With no status field at all, the Gson path reports OK.
        assertEquals(ResponseStatus.OK, converter.convert("{}").getResponseStatus());
    }

    @Test
    public void aResponseWithoutAKnownStatusIsNotOk() {
        // Unlike the Gson path, ShoppingLinksResponse treats a missing status as ERROR. An unknown
        // one is still UNKNOWN_STATUS.
        assertEquals(ResponseStatus.ERROR, new ShoppingLinksResponse("{\"resultList\":[]}").getStatus());
        assertEquals(ResponseStatus.UNKNOWN_STATUS, new ShoppingLinksResponse("{\"status\":\"busy\"}").getStatus());
    }
}
