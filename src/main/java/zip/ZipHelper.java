package zip;

import androidx.annotation.Nullable;

import com.pf.common.utility.Log;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Unpacks a downloaded zip archive into a folder. */
public final class ZipHelper {
    private ZipHelper() {
    }

    /**
     * Extracts every entry of the zip into the folder (made if missing), keeping the entries'
     * paths. An entry whose path would leave the folder is refused.
     *
     * @return the folder, or null when the archive could not be read or written out
     */
    @Nullable
    public static File unzip(File destinationDir, File zip) {
        try (ZipFile zipFile = new ZipFile(zip)) {
            String root = destinationDir.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destinationDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        throw new IOException("can't make " + target);
                    }
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("can't make " + parent);
                }
                ZipExtractor.extractEntry(zipFile, entry.getName(), target);
            }
            return destinationDir;
        } catch (IOException e) {
            Log.errorWithThrowable("ZipHelper", "unzip " + zip + " failed", e);
            return null;
        }
    }
}
