package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Completes getExportLimit with a Long limit, or with the wrapped error.
 */
public class SceneExportLimitCallback implements PigeonAIScene.ResultCallback<Long> {

      public final ArrayList list;
      public final BasicMessageChannel.Reply reply;

      public SceneExportLimitCallback(ArrayList list, BasicMessageChannel.Reply reply){
          this.list = list;
          this.reply = reply;
      }

      @Override
      public void a(@NonNull Throwable error) {
          ArrayList<Object> wrapped = PigeonAIScene.wrapError(error);
          reply.reply(wrapped);
      }

      @Override
      public void b(@NonNull Long result) {
          // The limit becomes the one entry of the success reply.
          list.add(0, result);
          reply.reply(list);
      }
  }
