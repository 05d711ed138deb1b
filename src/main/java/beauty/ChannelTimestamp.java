package beauty;

/** One beauty channel's last-modified time in the server's status response. */
public class ChannelTimestamp {
    private final long channelId;
    private final long timestamp;

    public ChannelTimestamp(long channelId, long timestamp) {
        this.channelId = channelId;
        this.timestamp = timestamp;
    }

    public long getChannelId() {
        return channelId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
