package com.torletro.beautycircle.model.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

/**
 * Files handed to the app's upload requests (the AI transfer upload reads the attachment's path).
 */
public final class NetworkFile {

    private NetworkFile() {
    }

    /**
     * A local file to upload as a request part.
     */
    public static final class AttachmentInfo {
        public final String filePath;

        public AttachmentInfo(@NonNull String filePath) {
            this.filePath = filePath;
        }
    }

    /** A file sent with a feedback: its path and the name it is shown under. */
    public static final class Attachment {
        public final String path;
        public final String name;

        public Attachment(@NonNull String path) {
            this.path = path;
            this.name = new File(path).getName();
        }
    }

    /** A file of a feedback export. */
    public static final class UploadFileInfo {
        public final String path;

        public UploadFileInfo(@NonNull String path) {
            this.path = path;
        }
    }

    /**
     * The attachment for a readable file; null when the path names no readable file (the callers
     * then fail the upload). The second value the callers pass (null) is not used.
     */
    @Nullable
    public static AttachmentInfo createAttachmentInfo(@Nullable String filePath, @Nullable String unused) {
        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);
        return file.isFile() && file.canRead() ? new AttachmentInfo(filePath) : null;
    }
}
