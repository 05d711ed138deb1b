/*
 * Checks that starting and stopping the shared FrameClock singleton reaches a new
 * PhotoEditViewModel's enabled LiveData, which begins as false.
 */
package com.torletro.youperfect.pfphotoedit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditViewModelTest {

    @Test
    public void frameClockStartAndStopReachTheEnabledLiveData() {
        PhotoEditViewModel viewModel = new PhotoEditViewModel();
        assertEquals(Boolean.FALSE, viewModel.getEnabledLiveData().getValue());

        FrameClock.INSTANCE.start();
        // The main looper is idled before each check so that any update posted to the main thread
        // has run by then.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, viewModel.getEnabledLiveData().getValue());

        // The clock is stopped again, so the singleton is left stopped for later tests.
        FrameClock.INSTANCE.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, viewModel.getEnabledLiveData().getValue());
    }
}
