package com.torletro.youcammakeup.flutter;

import cw.a_2;

import java.util.ArrayList;

/**
 * Replies to addExportCount with a list holding a single null on success, or with the wrapError
 * list on failure.
 */
public class AddExportCountCallback implements PigeonAIFaceSwap.VoidCallback {
  public final ArrayList list;
  public final a_2.e_2 reply;

  public AddExportCountCallback(ArrayList list, a_2.e_2 reply) {
    this.list = list;
    this.reply = reply;
  }

  @Override
  public void onFailure(Throwable error) {
    ArrayList<Object> errorList = PigeonAIFaceSwap.wrapError(error);
    reply.a(errorList);
  }

  @Override
  public void onSuccess() {
    this.list.add(0, null);
    reply.a(this.list);
  }
}
