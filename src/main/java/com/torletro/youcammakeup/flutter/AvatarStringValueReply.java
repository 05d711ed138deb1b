/*
 * Replies with a String value or an error. The success path inserts the value at index 0 of the
 * given list and sends it; the failure path sends the list from PigeonAIAvatar.wrapError and
 * leaves the given list unchanged.
 */
package com.torletro.youcammakeup.flutter;

import java.util.ArrayList;
import app.channel.BasicMessageChannel;

public class AvatarStringValueReply implements PigeonAIAvatar.Reply<String> {
  public final BasicMessageChannel.Reply reply;
  public final ArrayList wrappedList;

  public AvatarStringValueReply(final ArrayList wrappedList, final BasicMessageChannel.Reply reply) {
    this.wrappedList = wrappedList;
    this.reply = reply;
  }

  @Override
  public void onFailure(final Throwable exception) {
    ArrayList<Object> wrappedError = PigeonAIAvatar.wrapError(exception);
    reply.reply(wrappedError);
  }

  @Override
  public void onSuccess(final String result) {
    wrappedList.add(0, result);
    reply.reply(wrappedList);
  }
}
