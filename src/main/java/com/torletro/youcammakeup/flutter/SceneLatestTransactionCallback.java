package com.torletro.youcammakeup.flutter;

import androidx.annotation.Nullable;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Nullable callback for getSubscriptionLatestTransaction; it has no error method, so null is the
 * only way to report that no value exists.
 */
public class SceneLatestTransactionCallback implements PigeonAIScene.NullableValueCallback<String> {

      public final ArrayList list;
      public final BasicMessageChannel.Reply reply;

      public SceneLatestTransactionCallback(ArrayList list, BasicMessageChannel.Reply reply){
          this.list = list;
          this.reply = reply;
      }

      @Override
      public void b(@Nullable String result) {
          // A null result is sent as a one-entry list holding null.
          list.add(0, result);
          reply.reply(list);
      }
  }
