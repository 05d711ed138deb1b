package zip;

import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The stream of one zip entry, which can take the zip file with it when it closes.
 */
public final class UnzipEntryStream extends FilterInputStream {
    private final ZipFile zipFile;
    private final boolean closeZipFile;

    private UnzipEntryStream(InputStream in, ZipFile zipFile, boolean closeZipFile) {
        super(in);
        this.zipFile = zipFile;
        this.closeZipFile = closeZipFile;
    }

    /**
     * @throws FileNotFoundException when the zip has no entry of that name
     */
    public static InputStream openEntry(ZipFile zipFile, String entryName, boolean closeZipFile) throws IOException {
        ZipEntry entry = zipFile.getEntry(entryName);
        if (entry == null) {
            throw new FileNotFoundException(entryName + " not in " + zipFile.getName());
        }
        return new UnzipEntryStream(zipFile.getInputStream(entry), zipFile, closeZipFile);
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            if (closeZipFile) {
                zipFile.close();
            }
        }
    }
}
