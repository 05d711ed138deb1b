/*
 * Checks the order in which FutureUtils.addCallback calls a TaskCallback: onSuccess or onFailure
 * first, then onComplete, even when onFailure throws. Each callback records its calls as strings
 * in a list. The list is read right after the future completes, so with CallingThread.ANY the
 * calls are expected to have run by then.
 */
package futures;

import static org.junit.Assert.assertEquals;

import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.CallingThread;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class FutureUtilsTest {

    /**
     * failureThrows makes onFailure throw after it has recorded, which shows whether onComplete
     * still runs.
     */
    private static TaskCallback<String> recording(final List<String> calls, final boolean failureThrows) {
        return new TaskCallback<String>() {
            @Override
            public void onSuccess(String result) {
                calls.add("success:" + result);
            }

            @Override
            public void onFailure(Throwable t) {
                calls.add("failure:" + t.getMessage());
                if (failureThrows) {
                    throw new IllegalStateException("callback failed");
                }
            }

            @Override
            public void onComplete() {
                calls.add("complete");
            }
        };
    }

    @Test
    public void successThenComplete() {
        List<String> calls = new ArrayList<>();
        SettableFuture<String> future = SettableFuture.create();
        FutureUtils.addCallback(future, recording(calls, false), CallingThread.ANY);

        future.set("done");

        // The success result is recorded before complete.
        assertEquals(List.of("success:done", "complete"), calls);
    }

    @Test
    public void completeRunsEvenWhenOnFailureThrows() {
        List<String> calls = new ArrayList<>();
        SettableFuture<String> future = SettableFuture.create();
        FutureUtils.addCallback(future, recording(calls, true), CallingThread.ANY);

        // onFailure records 'boom' and then throws an IllegalStateException, which must not stop
        // onComplete from being recorded.
        future.setException(new RuntimeException("boom"));

        assertEquals(List.of("failure:boom", "complete"), calls);
    }
}
