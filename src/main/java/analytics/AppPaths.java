package analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pf.common.utility.Log;

import appcontext.ContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs log files into the archive at {@link UriFileConverter#getArchivePath(Context)}.
 */
public final class AppPaths {
    private static final String TAG = "AppPaths";

    private AppPaths() {
    }

    /** The folder for the app's own files (logs, connection history) on external storage, else internal. */
    public static File getDefaultDir() {
        Context context = ContextHolder.getContext();
        File external = context.getExternalFilesDir(null);
        return external != null ? external : context.getFilesDir();
    }

    /** Where debug builds put the same files, apart from the regular ones. */
    public static File getDebugDir() {
        return new File(getDefaultDir(), "debug");
    }

    /** Creates both folders when they are missing. */
    public static void prepare() {
        for (File dir : new File[]{getDefaultDir(), getDebugDir()}) {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                Log.error(TAG, "cannot create " + dir);
            }
        }
    }

    /**
     * Writes each plain file of the list as one entry named after the file; folders are skipped.
     * A failed write is logged and leaves no archive behind.
     */
    public static void packFiles(@NonNull Context context, @NonNull List<File> files) {
        File archive = new File(UriFileConverter.getArchivePath(context));
        byte[] buffer = new byte[8192];
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(archive))) {
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                zos.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        zos.write(buffer, 0, count);
                    }
                }
                zos.closeEntry();
            }
        } catch (IOException e) {
            Log.errorWithThrowable(TAG, "packFiles", e);
            archive.delete();
        }
    }
}
