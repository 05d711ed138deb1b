/*
 * Bridges a nullable string outcome to the channel reply. A success places the value at index 0 of
 * results before replying; an error replies with PigeonBeautyAgent.wrapError's list.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel.Reply;

import java.util.ArrayList;

public class StringResultAdapter5 implements PigeonBeautyAgent.NullableResult<String> {
  public final ArrayList<Object> results;
  public final Reply<Object> reply;

  public StringResultAdapter5(ArrayList<Object> results, Reply<Object> reply) {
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
    // A null value is still inserted, so the reply list grows by one element either way.
    results.add(0, value);
    reply.reply(results);
  }
}
