/*
 * Feeds canned HTTP responses to BcDomains.DomainTask.process and checks what it returns and what
 * it records in mError. setUp gives PfCommon the application context before each test.
 */
package app.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pf.common.utility.NetTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.context.PfCommon;

@RunWith(RobolectricTestRunner.class)
public class BcDomainsTest {

    @Before
    public void setUp() {
        PfCommon.setContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Every response has the body "body" and the message "message", so the error text expected
     * below joins those two.
     */
    private static NetTask.HttpResponse response(int code) {
        NetTask.HttpResponse response = new NetTask.HttpResponse(code, "body");
        response.message = "message";
        return response;
    }

    @Test
    public void successfulReplyPassesItsBodyOn() {
        BcDomains.DomainTask task = new BcDomains.DomainTask(false, false);

        // A 200 reply returns the body as it is and leaves mError null.
        assertEquals("body", task.process(response(200)));
        assertNull(task.mError);
    }

    @Test
    public void serverErrorCodeIsReportedWithItsCode() {
        BcDomains.DomainTask task = new BcDomains.DomainTask(false, false);

        task.process(response(500));

        assertEquals(500, task.mError.errorCode);
        // The error message is the response message, a blank line and then the body: "message" +
        // "\n\n" + "body".
        assertEquals("message\n\nbody", task.mError.message);
    }

    @Test
    public void busyCodeIsReportedWhenRetryingOnBusy() {
        // With the first constructor flag true, the code 40026 is still recorded as the error
        // code.
        BcDomains.DomainTask retrying = new BcDomains.DomainTask(true, false);
        retrying.process(response(40026));
        assertEquals(40026, retrying.mError.errorCode);
    }
}
