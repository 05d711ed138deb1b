package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.channel.BasicMessageChannel;
import app.channel.BinaryMessenger;
import app.channel.MessageCodec;
import app.channel.StandardMessageCodec;

import java.util.ArrayList;

/**
 * Handler of the AI notification messages from Flutter: the Dart side reports, as JSON text, the
 * generated packs a user has not seen yet, and the ones that were seen since.
 */
@SuppressWarnings({"unused", "unchecked"})
public interface AiNotificationCallbackApi {

  void addUnseenPack(@NonNull String aiTypeToUnseenPacks, @NonNull VoidReply result);

  void removeUnseenPack(@NonNull String aiTypeToUnseenPacks, @NonNull VoidReply result);

  /** The codec used by AiNotificationCallbackApi; no message classes travel on it. */
  static @NonNull MessageCodec<Object> getCodec() {
    return StandardMessageCodec.INSTANCE;
  }

  /** Sets up an instance of `AiNotificationCallbackApi` to handle messages through the `binaryMessenger`. */
  static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable AiNotificationCallbackApi api) {
    setUp(binaryMessenger, "", api);
  }

  static void setUp(@NonNull BinaryMessenger binaryMessenger, @NonNull String messageChannelSuffix, @Nullable AiNotificationCallbackApi api) {
    // An empty suffix leaves the channel names unchanged; any other is appended after a dot.
    messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiNotificationCallbackApi.addUnseenPack" + messageChannelSuffix, getCodec());
      // A null api clears the handler, which unregisters this API from the messenger.
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<Object>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String aiTypeToUnseenPacksArg = (String) args.get(0);
              // The reply is sent once the handler calls onSuccess, not here.
              api.addUnseenPack(aiTypeToUnseenPacksArg, () -> {
                wrapped.add(0, null);
                reply.reply(wrapped);
              });
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AiNotificationCallbackApi.removeUnseenPack" + messageChannelSuffix, getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              ArrayList<Object> wrapped = new ArrayList<Object>();
              ArrayList<Object> args = (ArrayList<Object>) message;
              String aiTypeToUnseenPacksArg = (String) args.get(0);
              api.removeUnseenPack(aiTypeToUnseenPacksArg, () -> {
                wrapped.add(0, null);
                reply.reply(wrapped);
              });
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
  }
}
