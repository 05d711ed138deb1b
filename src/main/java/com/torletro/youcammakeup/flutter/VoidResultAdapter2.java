/*
 * Reports completion or failure of a value-less PigeonBeautyAgent call. onSuccess prepends null to
 * results and replies; onError replies with the list from PigeonBeautyAgent.wrapError.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel.Reply;

import java.util.ArrayList;

public class VoidResultAdapter2 implements PigeonBeautyAgent.VoidResult { 
  public final ArrayList<Object> results;
  public final Reply<Object> reply;

  public VoidResultAdapter2(ArrayList<Object> results, Reply<Object> reply) {
    this.results = results;
    this.reply = reply;
  }

  @Override
  public void onError(Throwable error){
    ArrayList<Object> result = PigeonBeautyAgent.wrapError(error);
    reply.reply(result);
  }

  @Override
  public void onSuccess(){
    // The null entry marks success, and any entries already in results follow it.
    results.add(0, null);
    reply.reply(results);
  }
}
