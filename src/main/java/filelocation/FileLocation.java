package filelocation;

import java.io.File;

/**
 * Where a downloaded template's files stand on the device: the file (or folder) and a position in it.
 */
public final class FileLocation {
    public final File file;
    public final long offset;

    public FileLocation(File file, long offset) {
        this.file = file;
        this.offset = offset;
    }
}
