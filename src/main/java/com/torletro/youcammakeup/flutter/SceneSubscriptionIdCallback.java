package com.torletro.youcammakeup.flutter;

import androidx.annotation.Nullable;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

/**
 * For a nullable result there is no error path, so any failure in getSubscriptionId must be
 * reported as null or left unanswered.
 */
public class SceneSubscriptionIdCallback implements PigeonAIScene.NullableValueCallback<String> {

      public final ArrayList list;
      public final BasicMessageChannel.Reply reply;

      public SceneSubscriptionIdCallback(ArrayList list, BasicMessageChannel.Reply reply){
          this.list = list;
          this.reply = reply;
      }

      @Override
      public void b(@Nullable String result) {
          // Null is a valid success value here.
          list.add(0, result);
          reply.reply(list);
      }
  }
