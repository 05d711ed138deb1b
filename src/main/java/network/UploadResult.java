package network;

/** The server's answer to an upload: its status text. */
public final class UploadResult {
    private final String status;

    public UploadResult(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
