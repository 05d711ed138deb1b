package com.pf.common.io;

import androidx.annotation.Nullable;

import com.google.common.io.ByteStreams;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;

/**
 * The app's stream and path helpers.
 */
public final class IO {

    private IO() {
    }

    /** Closes each non-null closeable, ignoring the IOExceptions that closing throws. */
    public static void closeQuietly(@Nullable Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The folder path with one trailing separator, so that file names can be appended. */
    public static String ensureTrailingSeparator(String folder) {
        if (folder == null || folder.isEmpty() || folder.endsWith(File.separator)) {
            return folder;
        }
        return folder + File.separator;
    }

    public static WritableByteChannel toChannel(OutputStream out) {
        return Channels.newChannel(out);
    }

    /** Copies everything the input gives to the output; neither stream is closed. */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        return ByteStreams.copy(in, out);
    }
}
