package com.pf.common.network.result;

import java.io.File;

/**
 * The result of a finished download: the file it wrote.
 */
public final class DownloadResult {

    private final File file;

    public DownloadResult(File file) {
        this.file = file;
    }

    public File file() {
        return file;
    }
}
