package analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * Where the packed feedback log archive is written.
 */
public final class UriFileConverter {
    private UriFileConverter() {
    }

    @NonNull
    public static String getArchivePath(@NonNull Context context) {
        return new File(context.getCacheDir(), "feedback_logs.zip").getPath();
    }
}
