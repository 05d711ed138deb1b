/*
 * Mutable holder for segment and file details attached to a decoded PDF417 symbol. segmentCount,
 * timestamp, fileSize and checksum start at -1, so an unset value can be told apart from 0.
 * segmentIndex starts at 0, strings start null and lastSegment starts false. Setters only assign.
 * isLastSegment is the only getter, and the other fields are read directly.
 */
package barcode.pdf417;

public final class PDF417ResultMetadata {
    public int segmentIndex;
    public String fileId;

    public String addressee;
    public String sender;

    /**
     * -1 marks that no segment count was set; any value written through setSegmentCount replaces
     * it.
     */
    public int segmentCount = -1;
    public String fileName;
    public long timestamp = -1;
    public int[] optionalData;
    public boolean lastSegment;
    public long fileSize = -1;
    public int checksum = -1;

    public PDF417ResultMetadata() {
    }

    public void setSegmentIndex(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setSegmentCount(int segmentCount) {
        this.segmentCount = segmentCount;
    }

    public void setAddressee(String addressee) {
        this.addressee = addressee;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setChecksum(int checksum) {
        this.checksum = checksum;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isLastSegment() {
        return lastSegment;
    }

    public void setLastSegment(boolean lastSegment) {
        this.lastSegment = lastSegment;
    }

    @Deprecated
    public void setOptionalData(int[] optionalData) {
        this.optionalData = optionalData;
    }
}
