/*
 * Passes a Map<String, Object> result, or an error, back through the channel. onSuccess puts the
 * map at index 0 of results before replying; onError replies with PigeonBeautyAgent.wrapError's
 * list.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel.Reply;

import java.util.ArrayList;
import java.util.Map;

public class ObjectMapResultAdapter2 implements PigeonBeautyAgent.Result2<Map<String, Object>> {
  public final ArrayList<Object> results;
  public final Reply<Object> reply;

  public ObjectMapResultAdapter2(ArrayList<Object> results, Reply<Object> reply) {
    this.results = results;
    this.reply = reply;
  }

  @Override
  public void onError(Throwable error){
    ArrayList<Object> result = PigeonBeautyAgent.wrapError(error);
    reply.reply(result);
  }

  @Override
  public void onSuccess(Map<String, Object> parameters){
    // Inserting at index 0 keeps the map first even if results already holds entries.
    results.add(0, parameters);
    reply.reply(results);
  }
}
