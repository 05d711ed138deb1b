package zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipFile;

/**
 * Copies one entry of an open zip file to a file.
 */
public final class ZipExtractor {
    private ZipExtractor() {
    }

    /**
     * Overwrites the target file with the entry's bytes; the zip file stays open.
     */
    public static void extractEntry(ZipFile zipFile, String entryName, File file) throws IOException {
        try (InputStream in = UnzipEntryStream.openEntry(zipFile, entryName, false);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }
}
