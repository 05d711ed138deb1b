/*
 * Checks that TempFolderHelper.getTempDir is the absolute path of the application's internal files
 * directory followed by /temp, compared as a string with no trailing slash.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TempFolderHelperTest {

    @Test
    public void tempFolderLiesInInternalStorage() {
        String filesDir = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
        assertEquals(filesDir + "/temp", TempFolderHelper.getTempDir());
    }
}
