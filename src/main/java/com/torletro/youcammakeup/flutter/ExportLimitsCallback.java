/*
 * Replies to a getExportLimits message with a map from String to Long. In onSuccess the parameter
 * named list holds the map and shadows the field, so this.list is the reply list, and failures
 * reply with the list from wrapError.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;
import java.util.Map;

public class ExportLimitsCallback implements PigeonAIFaceSwap.ResultCallback<Map<String, Long>> {
  public final ArrayList list;
  public final BasicMessageChannel.Reply reply;

  public ExportLimitsCallback(ArrayList list, BasicMessageChannel.Reply reply) {
    this.list = list;
    this.reply = reply;
  }

  @Override
  public void onFailure(Throwable error) {
    ArrayList<Object> errorList = PigeonAIFaceSwap.wrapError(error);
    reply.reply(errorList);
  }

  @Override
  public void onSuccess(Map<String, Long> list) {
    this.list.add(0, list);
    reply.reply(this.list);
  }
}
