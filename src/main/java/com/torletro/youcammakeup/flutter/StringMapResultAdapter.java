/*
 * Relays a Map<String, String> outcome of a PigeonBeautyAgent call to its reply. On success the
 * map is prepended to results, which is then sent; on failure the wrapError list is sent.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel.Reply;

import java.util.ArrayList;
import java.util.Map;

public class StringMapResultAdapter implements PigeonBeautyAgent.Result2<Map<String, String>> {
  public final ArrayList<Object> results;
  public final Reply<Object> reply;

  public StringMapResultAdapter(ArrayList<Object> results, Reply<Object> reply) {
    this.results = results;
    this.reply = reply;
  }

  @Override
  public void onError(Throwable error){
    ArrayList<Object> result = PigeonBeautyAgent.wrapError(error);
    reply.reply(result);
  }

  @Override
  public void onSuccess(Map<String, String> parameters){
    // results is modified in place, so whatever it held before the call follows the map in the
    // reply.
    results.add(0, parameters);
    reply.reply(results);
  }
}
