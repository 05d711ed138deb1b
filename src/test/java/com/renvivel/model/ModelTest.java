/*
 * Checks that Model.parseModel turns JSON into typed credit models, including nested objects,
 * lists, a URI field and numbers given as strings. A model's toString must give JSON that parses
 * back, and malformed text gives null.
 */
package com.renvivel.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renvivel.model.network.account.Credit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Test
    public void creditResponseParsesNestedModelsListsAndQuotedNumbers() {
        Credit.CreditResponse response = Model.parseModel(Credit.CreditResponse.class,
                "{\"credit\":{\"credit\":\"12\",\"timeLimitCoin\":3},"
                        + "\"userInfo\":{\"id\":7,\"avatarUrl\":\"https://a.example/p.png\"},"
                        + "\"types\":[{\"codeName\":\"daily\",\"amount\":5}],"
                        + "\"completed\":[\"daily\"]}");

        // "12" is quoted in the JSON yet reads as Long 12, while timeLimitCoin is a bare 3.
        assertEquals(Long.valueOf(12), response.credit.credit);
        assertEquals(Long.valueOf(3), response.credit.timeLimitCoin);
        assertEquals(Long.valueOf(7), response.userInfo.id);
        // avatarUrl is read into an android Uri, whose last path segment is p.png.
        assertEquals("p.png", response.userInfo.avatarUrl.getLastPathSegment());
        assertEquals("daily", response.types.get(0).codeName);
        assertEquals(Long.valueOf(5), response.types.get(0).amount);
        // Lists of objects and lists of plain strings both parse.
        assertEquals("daily", response.completed.get(0));
    }

    @Test
    public void toStringWritesJsonThatParsesBack() {
        Credit credit = new Credit();
        credit.credit = 40L;
        credit.transferPoint = true;

        // toString must produce JSON, not a debug text, for the copy to parse.
        Credit copy = Model.parseModel(Credit.class, credit.toString());

        assertEquals(Long.valueOf(40), copy.credit);
        assertEquals(Boolean.TRUE, copy.transferPoint);
        // A field never set stays null after the round trip instead of taking a default.
        assertNull(copy.level);
    }

    @Test
    public void malformedTextGivesNull() {
        // A parse failure comes back as null instead of an exception.
        assertNull(Model.parseModel(Credit.class, "{not json"));
    }
}
