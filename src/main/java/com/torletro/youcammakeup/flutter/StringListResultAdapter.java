/*
 * Returns a List<String> result, or an error, through the channel. onSuccess puts the list at
 * index 0 of results and replies; onError replies with PigeonBeautyAgent.wrapError's list.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel.Reply;

import java.util.ArrayList;
import java.util.List;

public class StringListResultAdapter implements PigeonBeautyAgent.Result2<List<String>> {
  public final ArrayList<Object> results;
  public final Reply<Object> reply;

  public StringListResultAdapter(ArrayList<Object> results, Reply<Object> reply) {
    this.results = results;
    this.reply = reply;
  }

  @Override
  public void onError(Throwable error){
    ArrayList<Object> result = PigeonBeautyAgent.wrapError(error);
    reply.reply(result);
  }

  @Override
  public void onSuccess(List<String> list){
    // The whole list becomes a single element of results rather than being spread into it.
    results.add(0, list);
    reply.reply(results);
  }
}
