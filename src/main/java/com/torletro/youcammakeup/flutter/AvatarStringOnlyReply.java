/*
 * Answers with a String only: onSuccess inserts the result at index 0 of the caller's list,
 * modifying it in place, and sends that same list through reply.
 */
package com.torletro.youcammakeup.flutter;

import java.util.ArrayList;
import app.channel.BasicMessageChannel;

public class AvatarStringOnlyReply implements PigeonAIAvatar.SuccessCallback<String> {
  public final BasicMessageChannel.Reply reply;
  public final ArrayList wrappedList;

  public AvatarStringOnlyReply(final ArrayList wrappedList, final BasicMessageChannel.Reply reply) {
    this.wrappedList = wrappedList;
    this.reply = reply;
  }

  @Override
  public void onSuccess(final String result) {
    wrappedList.add(0, result);
    reply.reply(wrappedList);
  }
}
