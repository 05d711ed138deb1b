package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel.Reply;
import java.util.ArrayList;

/**
 * Sends a FaceDetectionResult back through the reply. Success puts the record object itself at index 0
 * of the list; failure replies with the wrapped error.
 */
public class ClothingRecordResult
    implements PigeonAIClothing.Result<PigeonAIClothing.FaceDetectionResult> {
  public final ArrayList list;
  public final Reply reply;

  public ClothingRecordResult(ArrayList list, Reply reply) {
    this.list = list;
    this.reply = reply;
  }

  @Override
  public void onError(Throwable error) {
    ArrayList<Object> wrappedError = PigeonAIClothing.wrapError(error);
    reply.reply(wrappedError);
  }

  @Override
  public void onSuccess(PigeonAIClothing.FaceDetectionResult result) {
    list.add(0, result);
    reply.reply(list);
  }
}
