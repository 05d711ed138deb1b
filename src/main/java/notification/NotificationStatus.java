package notification;

/** One notification's id and last-modified time in the server's status response. */
public class NotificationStatus {
    private final long id;
    private final long lastModified;

    public NotificationStatus(long id, long lastModified) {
        this.id = id;
        this.lastModified = lastModified;
    }

    public long getId() {
        return id;
    }

    public long getLastModified() {
        return lastModified;
    }
}
