package com.torletro.uma;

import android.os.Environment;

import java.io.File;

/**
 * Files at the root of the shared external storage, where every installation of the app on the
 * device can read them.
 */
final class ExternalFiles
{
    private ExternalFiles()
    {
    }

    /** Returns the file with this name, or null when external storage can't be written. */
    static File getFile(String name)
    {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = Environment.getExternalStorageDirectory();
        return (dir != null && dir.canWrite()) ? new File(dir, name) : null;
    }
}
