package app.imageutil;

import java.io.File;

import com.pf.common.utility.FileUtils2;

/** File clean-up for downloaded animation and effect content. */
public final class QueryConstants {
    private QueryConstants() {
    }

    /** Deletes the file, or the folder with its contents; false if anything stays. */
    public static boolean deleteFile(File file) {
        return FileUtils2.delete(file);
    }
}
