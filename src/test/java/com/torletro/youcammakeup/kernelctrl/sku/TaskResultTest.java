/*
 * Checks TaskResult's two forms under the plain JUnit runner: one built from a value returns it
 * from getValue and throws IllegalStateException from getError, and one built from a Throwable
 * returns it from getError and throws that same object from getValue.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.IOException;

public class TaskResultTest {

    @Test
    public void valueResultGivesItsValue() {
        assertEquals("sku", new TaskResult<>("sku").getValue());
    }

    @Test
    public void errorResultRethrowsItsOwnErrorUnwrapped() {
        IOException error = new IOException("offline");
        TaskResult<String> result = new TaskResult<>(error);
        assertSame(error, result.getError());
        try {
            result.getValue();
            // fail is reached only if getValue returns; its AssertionError is also caught below
            // but fails assertSame, as it is not the IOException.
            fail();
        } catch (Throwable thrown) {
            assertSame(error, thrown);
        }
    }

    @Test(expected = IllegalStateException.class)
    public void valueResultHasNoError() {
        new TaskResult<>("sku").getError();
    }
}
