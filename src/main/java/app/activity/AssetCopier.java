/*
 * Reads entries directly from the application's own APK, which is opened as a zip archive at the
 * path in ApplicationInfo.sourceDir. Asset names become entry paths by prefixing "assets/". The
 * copy path extracts one entry to a file and closes the archive afterwards. The stream path hands
 * back an open entry stream and closes the archive only if opening the entry fails.
 */
package app.activity;

import android.content.Context;

import zip.UnzipEntryStream;
import zip.ZipExtractor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

public final class AssetCopier {

  public static void copyAssetToFile(Context context, String archiveName, File file)
          throws IOException {
    // For example, archiveName "db.zip" is read from the APK entry "assets/db.zip".
    copyZipEntryToFile(context, "assets/" + archiveName, file);
  }

  public static void copyZipEntryToFile(Context context, String entryName,
                                        File file) throws IOException {
    ZipFile zipFile = openApkZip(context);
    try {
      ZipExtractor.extractEntry(zipFile, entryName, file);
    } finally {
      // Runs whether or not extraction threw. An error from close is swallowed so it cannot
      // replace the extraction exception.
      try {
        zipFile.close();
      } catch (Throwable ignored) {
      }
    }
  }

  public static File getApkFile(Context context) {
    return new File(context.getApplicationInfo().sourceDir);
  }

  public static InputStream openAsset(Context context, String archiveName) throws IOException {
    return openAssetStream(context, "assets/" + archiveName);
  }

  /** openAsset under the name DatabaseOpenHelper uses for its built-in database. */
  public static InputStream open(Context context, String archiveName) throws IOException {
    return openAsset(context, archiveName);
  }

  public static InputStream openAssetStream(Context context, String entryName) throws IOException {
    ZipFile zipFile = openApkZip(context);
    try {
      return UnzipEntryStream.openEntry(zipFile, entryName, true);
    } catch (Throwable t) {
      try {
        zipFile.close();
      } catch (Throwable ignored) {
      }
      throw t;
    }
  }

  public static ZipFile openApkZip(Context context) throws IOException {
    return new ZipFile(getApkFile(context));
  }
}
