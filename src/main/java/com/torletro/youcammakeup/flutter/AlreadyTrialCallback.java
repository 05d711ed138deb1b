/*
 * Turns a Boolean result callback into a channel reply for the isAlreadyTrial handler. On success
 * it inserts the value at index 0 of the handler's empty list and replies with it. On failure it
 * replies with the three-element list from PigeonAIScene.wrapError instead.
 */
package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

public class AlreadyTrialCallback implements PigeonAIScene.ResultCallback<Boolean> {

      public final ArrayList list;
      public final BasicMessageChannel.Reply reply;

      public AlreadyTrialCallback(ArrayList list, BasicMessageChannel.Reply reply){
          this.list = list;
          this.reply = reply;
      }

      @Override
      public void a(@NonNull Throwable error) {
          ArrayList<Object> wrapped = PigeonAIScene.wrapError(error);
          reply.reply(wrapped);
      }

      @Override
      public void b(@NonNull Boolean result) {
          list.add(0, result);
          reply.reply(list);
      }
  }
