// Stand-in for the native engine's APNG decoder proxy: the native library is not available. It reads the header alone.
package com.torletro.youcammakeup.jniproxy;

/**
 * Reads an APNG file's header: an APNG starts as a PNG, whose first chunk (IHDR) gives the image
 * size as two big-endian 32-bit numbers right after the 8-byte signature and the chunk's length
 * and name.
 */
public class APNGDecoderWrapper {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    public APNGDecoderWrapper() {
    }

    /** Fills the header's size from the file's bytes; false (and the header left as it was) when they are no PNG. */
    public boolean decodeHeader(byte[] data, HeaderInfo header) {
        if (data == null || data.length < 24) {
            return false;
        }
        for (int i = 0; i < PNG_SIGNATURE.length; i++) {
            if (data[i] != PNG_SIGNATURE[i]) {
                return false;
            }
        }
        if (data[12] != 'I' || data[13] != 'H' || data[14] != 'D' || data[15] != 'R') {
            return false;
        }
        header.setSize(readInt(data, 16), readInt(data, 20));
        return true;
    }

    /** Nothing native is held. */
    public void release() {
    }

    private static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8
                | (data[offset + 3] & 0xFF);
    }
}
