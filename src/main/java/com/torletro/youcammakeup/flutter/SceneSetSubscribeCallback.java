package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Completes setSubscribe; success sends a single null entry.
 */
public class SceneSetSubscribeCallback implements PigeonAIScene.VoidResultCallback {

      public final ArrayList list;
      public final BasicMessageChannel.Reply reply;

      public SceneSetSubscribeCallback(ArrayList list, BasicMessageChannel.Reply reply){
          this.list = list;
          this.reply = reply;
      }

      @Override
      public void a(@NonNull Throwable error) {
          ArrayList<Object> wrapped = PigeonAIScene.wrapError(error);
          reply.reply(wrapped);
      }

      @Override
      public void b() {
          // A one-entry list with null signals a void success.
          list.add(0, null);
          reply.reply(list);
      }
  }
