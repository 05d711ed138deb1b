/*
 * Checks that an editor from ModelPathDecoders over the "async_test" preferences file makes puts,
 * removes and clears visible to reads at once, while the platform file catches up only when the
 * future from commitChanges completes. setUp points PfCommon at the Robolectric application and
 * opens the same file directly. Each test can then seed that file first and compare the wrapper's
 * in-memory view with what later reached disk.
 */
package com.pf.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.context.PfCommon;

@RunWith(RobolectricTestRunner.class)
public class AsyncSharedPreferencesTest {

    /**
     * Direct handle on the backing file, bypassing the wrapper; used to seed keys before the
     * wrapper loads and to check the background write afterwards.
     */
    private SharedPreferences file;

    @Before
    public void setUp() {
        PfCommon.setContext(RuntimeEnvironment.getApplication());
        file = RuntimeEnvironment.getApplication().getSharedPreferences("async_test", Context.MODE_PRIVATE);
    }

    @Test
    public void appliedValuesReadBackAtOnceAndReachTheFileInTheBackground() throws Exception {
        // commit is synchronous, so "stale" is on disk before the wrapper below is built and reads
        // the file.
        file.edit().putString("stale", "x").commit();
        ModelPathDecoders prefs = new ModelPathDecoders("async_test");

        // The cast is needed because commitChanges, which returns a Future instead of nothing like
        // apply, lives on EditorImpl.
        AsyncSharedPreferences.EditorImpl editor = (AsyncSharedPreferences.EditorImpl) prefs.edit();
        editor.putString("model", "/models/face.dat").putInt("version", 3).remove("stale");
        java.util.concurrent.Future<Boolean> written = editor.commitChanges();

        // These reads come before waiting on the future, so they show the in-memory copy changed
        // as soon as the commit was made.
        assertEquals("/models/face.dat", prefs.getString("model", null));
        assertEquals(3, prefs.getInt("version", 0));
        assertFalse(prefs.contains("stale"));

        // get blocks until the background write finishes; only after it do reads of the raw file
        // mean anything.
        assertTrue(written.get());
        assertEquals("/models/face.dat", file.getString("model", null));
        assertEquals(3, file.getInt("version", 0));
        assertFalse(file.contains("stale"));
    }

    @Test
    public void clearDropsWhatWasOnDiskButKeepsTheSameEditorsPuts() throws Exception {
        file.edit().putString("old", "1").commit();
        ModelPathDecoders prefs = new ModelPathDecoders("async_test");

        AsyncSharedPreferences.EditorImpl editor = (AsyncSharedPreferences.EditorImpl) prefs.edit();
        // put then clear in the same editor: clear is expected to drop what was loaded from disk
        // but not this editor's own put.
        editor.putString("new", "2").clear();
        java.util.concurrent.Future<Boolean> written = editor.commitChanges();

        assertFalse(prefs.contains("old"));
        assertEquals(java.util.Collections.singletonMap("new", "2"), prefs.getAll());
        assertTrue(written.get());
        assertFalse(file.contains("old"));
        assertEquals("2", file.getString("new", null));
    }

    @Test
    public void aKeyRemovedAfterAClearIsLeftOutOfGetAll() {
        ModelPathDecoders prefs = new ModelPathDecoders("async_test");
        // After this apply the in-memory map is expected to hold just "new"; the next edit removes
        // it, so only "other" should remain.
        prefs.edit().putString("new", "2").clear().apply();

        prefs.edit().remove("new").putString("other", "3").apply();

        assertEquals(java.util.Collections.singletonMap("other", "3"), prefs.getAll());
    }
}
