package app.channel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import flutter.support.AppLog;

import java.io.FileNotFoundException;
import java.nio.ByteBuffer;

import org.json.JSONException;

/**
 * A named channel for sending and receiving messages asynchronously. Messages are encoded into
 * binary with a {@link MessageCodec} before being sent, and binary messages received are decoded
 * with it.
 *
 * @param <T> The type of messages handled by this channel.
 */
public final class BasicMessageChannel<T> {
  private static final String TAG = "BasicMessageChannel#";

  @NonNull public final BinaryMessenger messenger;
  @NonNull public final String name;
  @NonNull public final MessageCodec<T> codec;
  /**
   * When non-null, handlers are registered with this queue. A messenger that keeps the default
   * three-argument setMessageHandler throws UnsupportedOperationException for it.
   */
  @Nullable public final  BinaryMessenger.TaskQueue taskQueue;

  /**
   * Creates a new channel associated with the specified {@link BinaryMessenger} and with the
   * specified name and {@link MessageCodec}.
   *
   * @param messenger a {@link BinaryMessenger}.
   * @param name a channel name String.
   * @param codec a {@link MessageCodec}.
   */
  public BasicMessageChannel(
      @NonNull BinaryMessenger messenger, @NonNull String name, @NonNull MessageCodec<T> codec) {
    // With no queue, handlers go through the two-argument setMessageHandler.
    this(messenger, name, codec, null);
  }

  /**
   * Creates a new channel associated with the specified {@link BinaryMessenger} and with the
   * specified name and {@link MessageCodec}. If a task queue is given, incoming messages are
   * handled using it.
   *
   * @param messenger a {@link BinaryMessenger}.
   * @param name a channel name String.
   * @param codec a {@link MessageCodec}.
   * @param taskQueue a {@link BinaryMessenger.TaskQueue}, or null.
   */
  public BasicMessageChannel(
          @NonNull BinaryMessenger messenger,
          @NonNull String name,
          @NonNull MessageCodec<T> codec,
          BinaryMessenger.TaskQueue taskQueue) {
    this.messenger = messenger;
    this.name = name;
    this.codec = codec;
    this.taskQueue = taskQueue;
  }

  /**
   * Sends the specified message without expecting a response.
   *
   * @param message the message, possibly null.
   */
  public void send(@Nullable T message) {
    send(message, null);
  }

  /**
   * Sends the specified message, optionally expecting a response.
   *
   * @param message the message, possibly null.
   * @param callback a {@link Reply} callback invoked with the response, or null.
   */
  @UiThread
  public void send(@Nullable T message, @Nullable Reply<T> callback) {
    // The codec decides what a null message becomes; JSONMessageCodec turns it into a null
    // buffer. A null callback passes no adapter, so any reply is dropped.
    messenger.send(name, codec.encodeMessage(message), callback == null ? null : new ReplyAdapter(callback));
  }

  /**
   * Registers a message handler on this channel for receiving messages.
   *
   * @param handler a {@link ReplyMessageHandler}, or null to deregister.
   */
  @UiThread
  public void setMessageHandler(@Nullable ReplyMessageHandler<T> handler) {
    // A null handler is passed through unwrapped, which deregisters this channel name.
    if (this.taskQueue != null) {
      messenger.setMessageHandler(name, handler == null ? null : new HandlerAdapter(handler), taskQueue);
    } else {
      messenger.setMessageHandler(name, handler == null ? null : new HandlerAdapter(handler));
    }
  }

  /**
   * A callback to be invoked with a reply.
   *
   * @param <T> The type of messages handled by this channel.
   */
  public interface Reply<T> {
    /**
     * Handles the specified reply.
     *
     * @param reply the reply, possibly null.
     */
    void reply(@Nullable T reply);
  }

  public static MessageCodec getCodec(BasicMessageChannel basicMessageChannel) {
    return basicMessageChannel.codec;
  }

  public static String getName(BasicMessageChannel basicMessageChannel) {
    return basicMessageChannel.name;
  }

  /**
   * Turns binary replies into typed ones. The cast to T is unchecked, so a codec yielding another
   * type fails inside the callback, not here.
   */
  public final class ReplyAdapter implements BinaryMessenger.BinaryReply {
    public final Reply<T> callback;

    public ReplyAdapter(Reply<T> callback) {
      this.callback = callback;
    }

    @Override
    public void reply(@Nullable ByteBuffer reply) {
      try {
        // Only RuntimeException from decoding or from the callback is caught. It is logged and
        // never reaches the messenger.
        callback.reply((T) getCodec(BasicMessageChannel.this).decodeMessage(reply));
      } catch (RuntimeException e) {
        AppLog.errorWithThrowable(TAG + getName(BasicMessageChannel.this), "Failed to handle message reply", e);
      }
    }
  }

  public final class HandlerAdapter implements BinaryMessenger.BinaryMessageHandler {
    public final ReplyMessageHandler<T> handler;

    public HandlerAdapter(ReplyMessageHandler<T> handler) {
      this.handler = handler;
    }

    @Override
    public void handleMessage(@Nullable ByteBuffer message, @NonNull BinaryMessenger.BinaryReply reply) throws FileNotFoundException, InterruptedException, JSONException {

      try {
        // The handler gets a Reply that encodes its response with this channel's codec before
        // passing it on.
        handler.handle((T) getCodec(BasicMessageChannel.this).decodeMessage(message), new Reply<T>() {
          @Override
          public void reply(T response) {
            reply.reply(getCodec(BasicMessageChannel.this).encodeMessage(response));
          }
        });
      } catch (RuntimeException e) {
        // On a runtime failure the sender still receives a null reply. Checked exceptions declared
        // by handle are not caught and propagate to the messenger.
        AppLog.errorWithThrowable(TAG + getName(BasicMessageChannel.this), "Failed to handle message", e);
        reply.reply(null);
      }
    }
  }

  /**
   * A handler of incoming messages.
   *
   * @param <T> The type of messages handled by this channel.
   */
  public interface ReplyMessageHandler<T> {
    /**
     * Handles the specified message, optionally replying through the provided {@link Reply}
     * callback.
     *
     * @param message the message, possibly null.
     * @param reply a {@link Reply} used for submitting a reply.
     */
    void handle(@Nullable T message, @NonNull Reply<T> reply) throws FileNotFoundException, InterruptedException, JSONException;
  }
}
