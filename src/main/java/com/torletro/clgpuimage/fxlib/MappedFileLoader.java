package com.torletro.clgpuimage.fxlib;

import com.pf.common.utility.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Maps a model file into memory, read-only, for the native inference code.
 */
public final class MappedFileLoader {
    private static final String TAG = "MappedFileLoader";

    private MappedFileLoader() {
    }

    /**
     * Returns null when the file can't be opened or mapped.
     */
    public static MappedByteBuffer mapFile(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r");
             FileChannel channel = file.getChannel()) {
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        } catch (IOException e) {
            Log.errorWithThrowable(TAG, "mapFile " + path, e);
            return null;
        }
    }
}
