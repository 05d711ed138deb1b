/*
 * Replies with a DetectionResult: onSuccess places it at the front of the constructor's list,
 * moving existing entries back by one, and sends the list through reply.
 */
package com.torletro.youcammakeup.flutter;

import java.util.ArrayList;
import app.channel.BasicMessageChannel;

public class AvatarRecordValueReply implements PigeonAIAvatar.SuccessCallback<PigeonAIAvatar.DetectionResult> {
  public final BasicMessageChannel.Reply reply;
  public final ArrayList wrappedList;

  public AvatarRecordValueReply(final ArrayList wrappedList, final BasicMessageChannel.Reply reply) {
    this.wrappedList = wrappedList;
    this.reply = reply;
  }

  @Override
  public void onSuccess(final PigeonAIAvatar.DetectionResult result) {
    wrappedList.add(0, result);
    reply.reply(wrappedList);
  }
}
