package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LibraryPickerActivityTest {

    @Test
    public void aLaunchWaitsForTheConsoleDownloadAndTheStateTellsWhoOpenedThePicker() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryPickerActivity.class)
                .putExtra("LibraryPickerActivity_STATE", new LibraryPickerActivity.State("editView", true))
                .putExtra("picker_query_type", LibraryPickerActivity.QueryType.VIDEO);
        LibraryPickerActivity activity = Robolectric.buildActivity(LibraryPickerActivity.class, intent).setup().get();

        assertTrue(activity.hasCallingPage());
        assertEquals("editView", activity.getPickerState().getSource());
        assertFalse(activity.isPhotoMode());

        AtomicInteger launches = new AtomicInteger();
        assertFalse(activity.deferUntilReady(launches::incrementAndGet, false));
        LibraryPickerActivity.setPfConsoleDownloading(activity, true);
        assertTrue(activity.deferUntilReady(launches::incrementAndGet, false));
        assertEquals(0, launches.get());
        LibraryPickerActivity.setPfConsoleDownloaded(activity, true);
        ShadowLooper.idleMainLooper();
        assertEquals(1, launches.get());
    }
}
