/*
 * Checks that DatabaseSharedPreferences keeps committed values in a database, so that a second
 * instance with the same name reads them back. It also checks that clear in an editor drops
 * earlier contents but keeps that editor's own puts. Reads and commits go through onWorker, which
 * runs them on one background thread and blocks the test until each returns.
 */
package com.pf.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.context.PfCommon;

@RunWith(RobolectricTestRunner.class)
public class DatabaseSharedPreferencesTest {

    /**
     * One thread, so submitted tasks run one after another in submission order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() {
        PfCommon.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Stops the worker thread so it does not outlive the test.
        worker.shutdownNow();
    }

    private <T> T onWorker(Callable<T> task) throws Exception {
        // Future.get wraps any exception from the task in ExecutionException, which the test
        // methods pass on through throws Exception.
        return worker.submit(task).get();
    }

    @Test
    public void committedValuesAreReadBackFromTheDatabase() throws Exception {
        assertTrue(onWorker(() -> new DatabaseSharedPreferences("prefs_test").edit()
                .putString("name", "value").putInt("count", 3).putBoolean("flag", true).commit()));

        // Reads go through a new instance rather than the writer, so the values are checked as
        // stored under "prefs_test".
        DatabaseSharedPreferences reopened = new DatabaseSharedPreferences("prefs_test");
        assertEquals("value", onWorker(() -> reopened.getString("name", null)));
        // The cast unboxes the Integer so assertEquals(long, long) is chosen instead of the Object
        // overload.
        assertEquals(3, (int) onWorker(() -> reopened.getInt("count", 0)));
        assertTrue(onWorker(() -> reopened.getBoolean("flag", false)));
    }

    @Test
    public void clearInTheSameEditorKeepsOnlyItsOwnPuts() throws Exception {
        DatabaseSharedPreferences prefs = new DatabaseSharedPreferences("prefs_clear");
        onWorker(() -> prefs.edit().putString("old", "1").commit());

        // The earlier commit left "old"; this editor puts "new" and then clears, and only "new" is
        // expected to survive.
        onWorker(() -> prefs.edit().putString("new", "2").clear().commit());

        DatabaseSharedPreferences reopened = new DatabaseSharedPreferences("prefs_clear");
        assertFalse(onWorker(() -> reopened.contains("old")));
        assertEquals("2", onWorker(() -> reopened.getString("new", null)));
    }
}
