package app.channel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.json.JSONException;

/**
 * Facility for sending and receiving binary messages on named channels.
 */
public interface BinaryMessenger {

  @UiThread
  void send(@NonNull String channel, @Nullable ByteBuffer message);

  @UiThread
  void send(@NonNull String channel, @Nullable ByteBuffer message, @Nullable BinaryReply callback);

  /**
   * Handlers may throw checked exceptions. BasicMessageChannel's adapter catches only runtime
   * ones, so the rest reach the caller of handleMessage.
   */
  @UiThread
  void setMessageHandler(@NonNull String channel, @Nullable BinaryMessageHandler handler);

  @UiThread
  default void setMessageHandler(
      @NonNull String channel,
      @Nullable BinaryMessageHandler handler,
      @Nullable TaskQueue taskQueue) {
    // Only a null queue falls back to the two-argument overload. Implementations without queue
    // support reject any non-null queue.
    if (taskQueue != null) {
      throw new UnsupportedOperationException(
          "setMessageHandler called with nonnull taskQueue is not supported.");
    }
    setMessageHandler(channel, handler);
  }

  /**
   * Creates a new {@link BinaryMessenger.TaskQueue} with the given options. Unsupported unless
   * overridden.
   *
   * @param options the options for customizing the created task queue.
   */
  @UiThread
  public default TaskQueue makeBackgroundTaskQueue(TaskQueueOptions options) {
    // Messengers that offer background queues must override this. Otherwise every caller throws,
    // makeDefaultBackgroundTaskQueue included.
    throw new UnsupportedOperationException("makeBackgroundTaskQueue not implemented.");
  }

  // Convenience method for callers of makeBackgroundTaskQueue that do not need to provide options.
  @UiThread
  public default TaskQueue makeDefaultBackgroundTaskQueue() {
    return makeBackgroundTaskQueue(new TaskQueueOptions());
  }

  /** A queue that incoming messages may be dispatched to. */
  public interface TaskQueue {}

  /** Options for making a TaskQueue */
  class TaskQueueOptions {
    /**
     * Defaults to true. makeDefaultBackgroundTaskQueue always passes options with this default.
     */
    public boolean serial = true;

    public boolean isSerial() {
      return serial;
    }
  }

  /** A handler of incoming messages. */
  public interface BinaryMessageHandler {
    /**
     * Handles the specified message, optionally replying through the provided
     * {@link BinaryReply} callback.
     *
     * @param message the message, possibly null.
     * @param reply a {@link BinaryReply} used for submitting a reply.
     */
    @UiThread
    void handleMessage(@Nullable ByteBuffer message, @NonNull BinaryReply reply) throws IOException, InterruptedException, JSONException;
  }

  /**
   * A callback to be invoked with the reply to a message.
   */
  public interface BinaryReply {
    /**
     * Handles the specified reply.
     *
     * @param reply the reply, possibly null.
     */
    void reply(@Nullable ByteBuffer reply);
  }
}
