/*
 * Sends a DetectionResult or an error back over a channel. onSuccess inserts the result at index 0
 * of the constructor's list and sends it, while onFailure leaves that list untouched and sends the
 * list built by PigeonAIAvatar.wrapError instead.
 */
package com.torletro.youcammakeup.flutter;

import java.util.ArrayList;
import app.channel.BasicMessageChannel;

public class AvatarRecordReply implements PigeonAIAvatar.Reply<PigeonAIAvatar.DetectionResult> {
  public final BasicMessageChannel.Reply reply;
  public final ArrayList wrappedList;

  public AvatarRecordReply(final ArrayList wrappedList, final BasicMessageChannel.Reply reply) {
    this.wrappedList = wrappedList;
    this.reply = reply;
  }

  @Override
  public void onFailure(final Throwable exception) {
    ArrayList<Object> wrappedError = PigeonAIAvatar.wrapError(exception);
    reply.reply(wrappedError);
  }

  @Override
  public void onSuccess(final PigeonAIAvatar.DetectionResult result) {
    wrappedList.add(0, result);
    reply.reply(wrappedList);
  }
}
