/*
 * Completes a channel reply from a Result2<String>. The string is prepended to results and the
 * list is sent. A failure sends the error list built by PigeonBeautyAgent.wrapError.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel.Reply;

import java.util.ArrayList;

public class StringResultAdapter4 implements PigeonBeautyAgent.Result2<String> {
  public final ArrayList<Object> results;
  public final Reply<Object> reply;

  public StringResultAdapter4(ArrayList<Object> results, Reply<Object> reply) {
    this.results = results;
    this.reply = reply;
  }

  @Override
  public void onError(Throwable error){
    ArrayList<Object> result = PigeonBeautyAgent.wrapError(error);
    reply.reply(result);
  }

  @Override
  public void onSuccess(String value){
    // add(0, ...) moves any existing entries back one place, so the string comes first.
    results.add(0, value);
    reply.reply(results);
  }
}
