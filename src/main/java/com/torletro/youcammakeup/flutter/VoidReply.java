package com.torletro.youcammakeup.flutter;

/**
 * Asynchronous reply for AiNotificationCallbackApi methods without a return value: the handler
 * calls onSuccess once its work is done, and the reply [null] goes back to Dart then.
 */
public interface VoidReply {
  /** Success case reply method. */
  void onSuccess();
}
