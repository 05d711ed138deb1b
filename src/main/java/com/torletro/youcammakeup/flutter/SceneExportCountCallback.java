package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Completes getExportCount with the count as a Long, or with an error.
 */
public class SceneExportCountCallback implements PigeonAIScene.ResultCallback<Long> {

      public final ArrayList list;
      public final BasicMessageChannel.Reply reply;

      public SceneExportCountCallback(ArrayList list, BasicMessageChannel.Reply reply){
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
          // The count is placed at index 0 as the only entry.
          list.add(0, result);
          reply.reply(list);
      }
  }
