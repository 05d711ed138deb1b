package com.torletro.youcammakeup.flutter;

import cw.a_2;

import java.util.ArrayList;

/**
 * Replies to handleRotate with the rotated bytes at index 0, or with the wrapError list on
 * failure. Only one callback call may be made.
 */
public class RotateImageCallback implements PigeonAIFaceSwap.ResultCallback<byte[]> {

  public final ArrayList list;
  public final a_2.e_2 reply;

  public RotateImageCallback(ArrayList list, a_2.e_2 reply) {
    this.list = list;
    this.reply = reply;
  }

  @Override
  public void onFailure(Throwable error) {
    ArrayList<Object> errorList = PigeonAIFaceSwap.wrapError(error);
    reply.a(errorList);
  }

  @Override
  public void onSuccess(byte[] result) {
    list.add(0, result);
    reply.a(list);
  }
}
