/*
 * Relays the Long result of an asynchronous PigeonBeautyAgent call to a channel reply. Success
 * prepends the value to results and sends that list. Failure sends PigeonBeautyAgent.wrapError's
 * list instead.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel.Reply;

import java.util.ArrayList;

public class LongResultAdapter implements PigeonBeautyAgent.Result2<Long> {
  public final ArrayList<Object> results;
  public final Reply<Object> reply;

  public LongResultAdapter(ArrayList<Object> results, Reply<Object> reply) {
    this.results = results;
    this.reply = reply;
  }

  @Override
  public void onError(Throwable error){
    ArrayList<Object> result = PigeonBeautyAgent.wrapError(error);
    reply.reply(result);
  }

  @Override
  public void onSuccess(Long parameters){
    // add(0, ...) shifts any entries already in results one place right, so the value ends up at
    // index 0.
    results.add(0, parameters);
    reply.reply(results);
  }
}
