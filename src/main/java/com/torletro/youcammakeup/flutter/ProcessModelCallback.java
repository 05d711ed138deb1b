/*
 * Turns a String result callback into a channel reply for the processAIModel handler. b inserts
 * the string at index 0 of the handler's empty list and sends that list. a sends the three-element
 * list from PigeonAIScene.wrapError instead.
 */
package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

public class ProcessModelCallback implements PigeonAIScene.ResultCallback<String> {

      public final ArrayList list;
      public final BasicMessageChannel.Reply reply;

      public ProcessModelCallback(ArrayList list, BasicMessageChannel.Reply reply){
          this.list = list;
          this.reply = reply;
      }

      @Override
      public void a(@NonNull Throwable error) {
          ArrayList<Object> wrapped = PigeonAIScene.wrapError(error);
          reply.reply(wrapped);
      }

      @Override
      public void b(@NonNull String result) {
          list.add(0, result);
          reply.reply(list);
      }
  }
