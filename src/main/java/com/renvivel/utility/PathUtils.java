package com.renvivel.utility;

import java.io.File;

/** File path helpers. */
public final class PathUtils {
    private PathUtils() {
    }

    /** The path of a file in a folder, as new File(folder, name) gives it. */
    public static String join(String folder, String name) {
        return new File(folder, name).getPath();
    }
}
