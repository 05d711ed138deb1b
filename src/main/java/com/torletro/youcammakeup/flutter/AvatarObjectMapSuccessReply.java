/*
 * Answers a channel message with a map of String to Object: onSuccess inserts the map at index 0
 * of the caller's list, shifting existing entries right, and sends that same list through reply.
 */
package com.torletro.youcammakeup.flutter;

import java.util.ArrayList;
import java.util.Map;
import app.channel.BasicMessageChannel;

public class AvatarObjectMapSuccessReply implements PigeonAIAvatar.SuccessCallback<Map<String, Object>> {
  public final BasicMessageChannel.Reply reply;
  public final ArrayList wrappedList;

  public AvatarObjectMapSuccessReply(final ArrayList wrappedList, final BasicMessageChannel.Reply reply) {
    this.wrappedList = wrappedList;
    this.reply = reply;
  }

  @Override
  public void onSuccess(final Map<String, Object> result) {
    wrappedList.add(0, result);
    reply.reply(wrappedList);
  }
}
