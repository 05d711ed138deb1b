/*
 * Sends a map of String to Long back over a channel: onSuccess inserts it as the first element of
 * the constructor's list, shifting existing entries right, and replies with that list.
 */
package com.torletro.youcammakeup.flutter;

import java.util.ArrayList;
import java.util.Map;
import app.channel.BasicMessageChannel;

public class AvatarLongMapValueReply implements PigeonAIAvatar.SuccessCallback<Map<String, Long>> {
  public final BasicMessageChannel.Reply reply;
  public final ArrayList wrappedList;

  public AvatarLongMapValueReply(final ArrayList wrappedList, final BasicMessageChannel.Reply reply) {
    this.wrappedList = wrappedList;
    this.reply = reply;
  }

  @Override
  public void onSuccess(final Map<String, Long> result) {
    wrappedList.add(0, result);
    reply.reply(wrappedList);
  }
}
