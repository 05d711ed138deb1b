package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Completes getCurrentPlan with the plan string, or with an error wrapped by wrapError.
 */
public class SceneCurrentPlanCallback implements PigeonAIScene.ResultCallback<String> {

      public final ArrayList list;
      public final BasicMessageChannel.Reply reply;

      public SceneCurrentPlanCallback(ArrayList list, BasicMessageChannel.Reply reply){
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
          // The success reply holds only the plan string, at index 0.
          list.add(0, result);
          reply.reply(list);
      }
  }
