package fileutils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/** Folder deletion (commons-io). */
public final class DirectoryUtils {
    private DirectoryUtils() {
    }

    /** Deletes the folder with its contents; a folder that does not exist is no error. */
    public static void deleteDirectory(File directory) throws IOException {
        FileUtils.deleteDirectory(directory);
    }
}
