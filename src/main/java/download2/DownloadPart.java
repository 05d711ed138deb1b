package download2;

/**
 * A part of a download recorded in the downloadPart table: where it starts in the file, its
 * length, and how many of its bytes are already copied.
 */
public final class DownloadPart {
    private final int startByte;
    private final int partLength;
    private final int copiedBytes;
    private final String downloadUrl;
    private final String downloadTarget;

    public DownloadPart(int startByte, int partLength, int copiedBytes, String downloadUrl, String downloadTarget) {
        this.startByte = startByte;
        this.partLength = partLength;
        this.copiedBytes = copiedBytes;
        this.downloadUrl = downloadUrl;
        this.downloadTarget = downloadTarget;
    }

    public int getStartByte() {
        return startByte;
    }

    public int getPartLength() {
        return partLength;
    }

    public int getCopiedBytes() {
        return copiedBytes;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDownloadTarget() {
        return downloadTarget;
    }
}
