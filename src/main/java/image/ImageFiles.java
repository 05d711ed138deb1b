package image;

import androidx.annotation.Nullable;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/** What kind of image a file holds, read from its first bytes. */
public final class ImageFiles {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    private ImageFiles() {
    }

    /** True when the file starts with the PNG signature; false for other files and unreadable paths. */
    public static boolean isPng(@Nullable String path) {
        if (path == null) {
            return false;
        }
        byte[] head = new byte[PNG_SIGNATURE.length];
        try (InputStream in = new FileInputStream(path)) {
            int read = 0;
            while (read < head.length) {
                int n = in.read(head, read, head.length - read);
                if (n < 0) {
                    return false;
                }
                read += n;
            }
            return Arrays.equals(head, PNG_SIGNATURE);
        } catch (IOException e) {
            return false;
        }
    }
}
