// Plain stand-in for the native AI style-transfer engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

import java.nio.ByteBuffer;

/** The style-transfer engine. Nothing is computed: processing fails and leaves the output as it was. */
public class AiStyleApi {

    public AiStyleApi(String libraryPath, String modelPath, int threadCount) {
    }

    public boolean process(long sourceBufferIndex, ByteBuffer output) {
        return false;
    }

    public void release() {
    }
}
