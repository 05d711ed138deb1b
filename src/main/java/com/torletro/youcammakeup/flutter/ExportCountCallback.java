/*
 * Sends the Long produced by getExportCount back to the caller. onSuccess inserts it at index 0 of
 * the handler's empty list and replies, while onFailure ignores that list and replies with the
 * output of wrapError.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

public class ExportCountCallback implements PigeonAIFaceSwap.ResultCallback<Long> {
  public final ArrayList list;
  public final BasicMessageChannel.Reply reply;

  public ExportCountCallback(ArrayList list, BasicMessageChannel.Reply reply) {
    this.list = list;
    this.reply = reply;
  }

  @Override
  public void onFailure(Throwable error) {
    ArrayList<Object> errorList = PigeonAIFaceSwap.wrapError(error);
    reply.reply(errorList);
  }

  @Override
  public void onSuccess(Long result) {
    this.list.add(0, result);
    reply.reply(this.list);
  }
}
