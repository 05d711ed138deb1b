/*
 * Checks how createApiFailure turns a server code and error text into an ApiFailure subclass. The
 * message format is "apiFailure: [code] error", and for some codes the error text picks the
 * subclass.
 */
package com.renvivel.yce.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ServerErrorCodeTest {

    private static ApiFailure create(String code, String error) {
        return ServerErrorCode.Companion.createApiFailure(code, error);
    }

    @Test
    public void knownCodeMapsToItsFailureIgnoringCase() {
        // The lower-case "tokenexpired" still maps, and the message shows the code as
        // "TokenExpired".
        ApiFailure failure = create("tokenexpired", "expired");

        assertTrue(failure instanceof TokenExpiredError);
        assertEquals("apiFailure: [TokenExpired] expired", failure.getMessage());
    }

    @Test
    public void invalidParametersIsSplitByTheAccessTokenMessage() {
        // With the same code, only the error text decides between the access-token subclass and
        // the general one.
        assertTrue(create("InvalidParameters", "Invalid accessToken") instanceof InvalidParametersInvalidAccessTokenError);
        assertTrue(create("InvalidParameters", "missing email") instanceof InvalidParametersError);
    }

    @Test
    public void badRequestForAnInvalidAccIdBecomesInvalidAccIdError() {
        assertTrue(create("BadRequest", "invalid ACCID") instanceof InvalidAccIdError);
        assertTrue(create("BadRequest", "other") instanceof BadRequestError);
    }

    @Test
    public void unknownCodeKeepsCodeAndMessage() {
        ApiFailure failure = create("Teapot", "short and stout");

        assertTrue(failure instanceof UnknownServerError);
        // An unknown code is kept exactly as sent.
        assertEquals("Teapot", failure.getErrorCode());
        assertEquals("apiFailure: [Teapot] short and stout", failure.getMessage());
    }

    @Test
    public void alreadyBindErrorCarriesItsMessageWithoutCode() {
        // Built directly, this error's message has no bracketed code.
        assertEquals("apiFailure: already bind", new AlreadyBindError("already bind").getMessage());
    }
}
