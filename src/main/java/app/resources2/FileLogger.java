/*
 * Appends timestamped text lines to log files on a dedicated background thread. The constructor
 * starts that thread and posts an initialize request first; log and logHistory only post messages,
 * so writes run one at a time in posting order. Initialization creates the log directory, prunes
 * older log files for the same tag down to nine, and fixes two paths: a per-session file named by
 * start time and tag, and a shared purchase_history.txt. writeToFile appends each message to
 * whichever path the message code selects and refuses to write until initialization has finished.
 */
package app.resources2;

import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;

import app.context.PfCommon;

import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileLogger {
    public String logFilePath;
    public String historyFilePath;
    public final String logDir;
    public final HandlerThread thread = new HandlerThread("Logger_Thread");
    public boolean initialized;
    public final Handler handler;

    public FileLogger(String tag) {
        // The thread is started before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that has not been started and otherwise waits until the looper
        // is ready.
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                // Message codes: 0 initializes with the tag, 1 appends to the session log, and 2
                // appends to the history file. Returning false for any other code lets the Handler
                // fall back to its own handleMessage.
                switch (msg.what) {
                    case 0:
                        FileLogger.this.initialize((String) msg.obj);
                        return true;
                    case 1:
                        FileLogger.this.writeToFile((String) msg.obj, FileLogger.this.logFilePath);
                        return true;
                    case 2:
                        FileLogger.this.writeToFile((String) msg.obj, FileLogger.this.historyFilePath);
                        return true;
                    default:
                        return false;
                }
            }
        });
        // logDir is assigned before the init message is posted, because initialize reads it on the
        // worker thread.
        this.logDir = defaultLogDir();
        this.handler.sendMessage(this.handler.obtainMessage(0, tag));
    }

    public static String defaultLogDir() {
        try {
            return PfCommon.getContext().getFilesDir().getPath() + File.separator + "Logger" + File.separator;
        } catch (Exception e) {
            // Any failure getting the context or the files directory yields null instead of
            // throwing.
            return null;
        }
    }

    public final void pruneOldLogs(String dirPath, String tag) {
        File file = new File(dirPath);
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (!CollectionUtils.isArrayEmpty(listFiles)) {
                List<File> logFiles = new ArrayList<>();
                String logFileSuffix = logFileSuffix(tag);
                for (File logFile : listFiles) {
                    if (logFile.getName().contains(logFileSuffix)) {
                        logFiles.add(logFile);
                    }
                }
                // Newest first, so only the nine most recent logs are kept
                Collections.sort(logFiles, new Comparator<File>() {
                    @Override
                    public int compare(File first, File second) {
                        return Long.compare(second.lastModified(), first.lastModified());
                    }
                });
                // For example, with 12 matching files, indices 9 to 11 (the three oldest) are
                // deleted. A failed delete is logged, and the remaining files are still tried.
                if (logFiles.size() > 9) {
                    for (File oldLog : logFiles.subList(9, logFiles.size())) {
                        if (!oldLog.delete()) {
                            Log.error("Logger", "delete file fail");
                        }
                    }
                    // A media scan of the directory is requested once, after all deletions.
                    MediaScannerConnection.scanFile(PfCommon.getContext(), new String[]{dirPath}, null, null);
                }
            }
        }
    }

    public final String logFileSuffix(String tag) {
        // For tag "net" this gives "_net.txt". Pruning matches any file name containing it, not
        // only names ending with it.
        return "_" + tag + ".txt";
    }

    public final void initialize(String tag) {
        // A repeated init message leaves the existing paths unchanged.
        if (this.initialized) {
            Log.debug("Logger", "Logger was initialized before");
            return;
        }
        new File(this.logDir).mkdirs();
        this.historyFilePath = this.logDir + "purchase_history.txt";
        // Pruning runs before the new session path is set, and the session file is created only on
        // its first write, so it is not counted among the nine.
        pruneOldLogs(this.logDir, tag);
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        // The name is a 14-digit start timestamp followed by the suffix. Two sessions with the
        // same tag started within the same second share one file and both append to it.
        this.logFilePath = this.logDir + format.format(new Date()) + logFileSuffix(tag);
        this.initialized = true;
    }

    public void logHistory(String message) {
        // Only posts the message; the history write happens later on the logger thread.
        this.handler.sendMessage(this.handler.obtainMessage(2, message));
    }

    public void log(String message) {
        this.handler.sendMessage(this.handler.obtainMessage(1, message));
    }

    public final void writeToFile(@NonNull String message, @NonNull String filePath) {
        if (this.initialized) {
            try {
                File file = new File(filePath);
                if (!file.exists()) {
                    if (!file.createNewFile()) {
                        Log.error("Logger", "create File fail");
                    }
                    // A newly created file is passed to the media scanner once, at creation.
                    MediaScannerConnection.scanFile(PfCommon.getContext(), new String[]{filePath}, null, null);
                }
                // FileWriter in append mode keeps earlier lines, and try-with-resources closes the
                // writer even if the write fails.
                try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, true))) {
                    // A fresh SimpleDateFormat per call avoids sharing that non-thread-safe class.
                    // Each line reads "yyyyMMdd-HHmmss.SSS : message", and a null message is
                    // written as "null".
                    bufferedWriter.write(new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.US).format(new Date()) + " : " + message + "\n");
                    bufferedWriter.flush();
                } catch (Exception e) {
                    Log.errorWithThrowable("Logger", "writeLogToFile.BufferedWriter", e);
                }
            } catch (Exception e) {
                Log.errorWithThrowable("Logger", "writeLogToFile", e);
            }
        } else {
            // Before initialization completes, the message is dropped and reported through wtf
            // instead of being written.
            Log.wtfFromThrowable("Logger", new RuntimeException("Initialization is not completed."));
        }
    }
}
