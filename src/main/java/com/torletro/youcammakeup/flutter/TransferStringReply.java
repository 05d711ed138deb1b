package com.torletro.youcammakeup.flutter;

import cw.a_2;
import java.util.ArrayList;

/**
 * String transfer callback; success prepends the value, failure sends the
 * PigeonAITransfer.wrapError list.
 */
public class TransferStringReply implements PigeonAITransfer.TransferCallback<String> {
  public TransferStringReply(ArrayList list,
                             a_2.e_2 reply) {
    this.list = list;
    this.reply = reply;
  }

  public final ArrayList list;
  public final a_2.e_2 reply;

  @Override
  public void onError(final Throwable error){
    ArrayList<Object> errorList = PigeonAITransfer.wrapError(error);
    reply.a(errorList);
  }


  @Override
  public void onSuccess(final String result){
    // Inserted at index 0; a null string is kept as is.
    list.add(0, result);
    reply.a(list);
  }
}
