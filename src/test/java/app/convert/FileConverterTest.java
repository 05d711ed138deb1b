/*
 * Checks that FileConverter reports a failure through its listener when it is given a library name
 * that cannot be found, with a latch to wait for the callback across threads.
 */
package app.convert;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileConverterTest {

    @Test
    public void aLibraryThatStandsNowhereIsReportedAsAnError() throws Exception {
        // Either callback counts the latch down once, so await returns as soon as one of them
        // fires; the atomic reference carries the throwable back to the test thread.
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Throwable> error = new AtomicReference<>();
        FileConverter.convertFileWithListener(RuntimeEnvironment.getApplication(), "nosuchlibrary",
                new FileConverter.ConvertListener() {
                    @Override
                    public void onError(Throwable e) {
                        error.set(e);
                        done.countDown();
                    }

                    @Override
                    public void onComplete() {
                        done.countDown();
                    }
                });
        // The 20 second bound keeps a missing callback from hanging the run: await then returns
        // false and the test fails.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertNotNull(error.get());
    }
}
