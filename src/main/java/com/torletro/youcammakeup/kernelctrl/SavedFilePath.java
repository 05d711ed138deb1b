/*
 * Process-wide singleton holding one saved file path, alongside a random UUID created once when
 * the class loads. Callers set the path, then check it with hasValidFile before using it.
 */
package com.torletro.youcammakeup.kernelctrl;

import java.io.File;
import java.util.UUID;

public class SavedFilePath {
    public String filePath;
    public static final UUID sessionId = UUID.randomUUID();

    public static class InstanceHolder {
        public static final SavedFilePath instance = new SavedFilePath();

        public static SavedFilePath getInstance() {
            return instance;
        }
    }

    public static SavedFilePath getInstance() {
        return InstanceHolder.getInstance();
    }

    public SavedFilePath() {
        // Do nothing
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean hasValidFile() {
        // A null or empty path short-circuits before the file system is checked; a directory path
        // fails isFile.
        return filePath != null && !filePath.equals("") && new File(filePath).isFile();
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
