package storage;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.TempFolderHelper;

import java.io.File;

/**
 * Clears what earlier edits left in the app's temporary folder (TempFolderHelper.getTempDir: buffers saved by the
 * editor, copies made for sharing and for the AI screens). Only its loose files go: the download sub-folder and every
 * other folder stay, and preferences and databases are not touched.
 */
public final class StorageCleaner {
    public static void clean() {
        final File[] files = new File(TempFolderHelper.getTempDir()).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    private StorageCleaner() {
    }
}
