/*
 * Sends the byte array from handleRotate back over the channel. Success replies with a one-element
 * list holding the array, and failure replies with the three-element list that wrapError builds
 * from the Throwable.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

public class RotateImageCallback implements PigeonAIFaceSwap.ResultCallback<byte[]> {

  public final ArrayList list;
  public final BasicMessageChannel.Reply reply;

  public RotateImageCallback(ArrayList list, BasicMessageChannel.Reply reply) {
    this.list = list;
    this.reply = reply;
  }

  @Override
  public void onFailure(Throwable error) {
    ArrayList<Object> errorList = PigeonAIFaceSwap.wrapError(error);
    reply.reply(errorList);
  }

  @Override
  public void onSuccess(byte[] result) {
    list.add(0, result);
    reply.reply(list);
  }
}
