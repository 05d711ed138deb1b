package com.torletro.youcammakeup.database.ymk.unzipped;

import java.io.File;

/**
 * The files of one animated template's unzipped folder (the sticker picker reads its image and
 * thumbnail from it).
 */
public class UnzippedAnimationMetadata {
    public enum FileType {
        IMAGE("image.png"),
        THUMBNAIL("thumbnail.png");

        private final String fileName;

        FileType(String fileName) {
            this.fileName = fileName;
        }
    }

    private final File folder;

    public UnzippedAnimationMetadata(String folderPath) {
        this.folder = new File(folderPath);
    }

    /** The file of that type in the folder; callers check exists(). */
    public File getFile(FileType type) {
        return new File(folder, type.fileName);
    }
}
