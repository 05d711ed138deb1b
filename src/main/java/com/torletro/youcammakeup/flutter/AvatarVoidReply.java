/*
 * Completes a call that has no return value. Success places null first in the caller's list,
 * marking the absent result, and sends that list; failure sends the list PigeonAIAvatar.wrapError
 * builds from the exception.
 */
package com.torletro.youcammakeup.flutter;

import java.util.ArrayList;
import app.channel.BasicMessageChannel;

public class AvatarVoidReply implements PigeonAIAvatar.VoidReply {
  public final BasicMessageChannel.Reply reply;
  public final ArrayList wrappedList;

  public AvatarVoidReply(final ArrayList wrappedList, final BasicMessageChannel.Reply reply) {
    this.wrappedList = wrappedList;
    this.reply = reply;
  }

  @Override
  public void onFailure(final Throwable exception) {
    ArrayList<Object> wrappedError = PigeonAIAvatar.wrapError(exception);
    reply.reply(wrappedError);
  }

  @Override
  public void onSuccess() {
    wrappedList.add(0, null);
    reply.reply(wrappedList);
  }
}
