/*
 * Checks that a session-created event becomes a javascript: URL that calls sendYoucamEvent with
 * one JSON object as its argument.
 */
package com.torletro.beautycircle.utility.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YouCamEventTest {

    @Test
    public void sessionCreatedIsInlinedAsJsonArgument() throws Exception {
        String js = new YouCamEvent(new YouCamEvent.SessionCreatedEvent(7L, "tok", "Google", "sns")).toJavascript();

        String prefix = "javascript:sendYoucamEvent(";
        assertTrue(js, js.startsWith(prefix) && js.endsWith(")"));
        // The call wrapper is stripped and the rest is parsed, so the test fails if the argument
        // is not valid JSON.
        JSONObject json = new JSONObject(js.substring(prefix.length(), js.length() - 1));
        assertEquals("session.created", json.getString("type"));
        assertEquals(7L, json.getLong("userId"));
        // The source is lower-cased on its way into the JSON; the constructor's last argument is
        // not checked.
        assertEquals("google", json.getString("source"));
        assertEquals("tok", json.getString("token"));
    }
}
