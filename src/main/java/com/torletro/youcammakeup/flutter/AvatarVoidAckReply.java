package com.torletro.youcammakeup.flutter;

import java.util.ArrayList;

/**
 * Answers a call that returns no value, with a list on success or a wrapped error on failure.
 */
public class AvatarVoidAckReply implements PigeonAIAvatar.VoidReply {
  public final cw.a_2.e_2 reply;
  public final ArrayList wrappedList;

  public AvatarVoidAckReply(final ArrayList wrappedList, final cw.a_2.e_2 reply) {
    this.wrappedList = wrappedList;
    this.reply = reply;
  }

  @Override
  public void onFailure(final Throwable exception) {
    // On failure, the wrapped error is sent instead of wrappedList.
    ArrayList<Object> wrappedError = PigeonAIAvatar.wrapError(exception);
    reply.a(wrappedError);
  }

  @Override
  public void onSuccess() {
    // A null at index 0 marks a void success.
    wrappedList.add(0, null);
    reply.a(wrappedList);
  }
}
