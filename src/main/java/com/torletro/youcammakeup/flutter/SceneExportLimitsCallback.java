package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;
import java.util.Map;

/**
 * Sends the result of getExportLimits back to Dart, or the error wrapped by wrapError.
 */
public class SceneExportLimitsCallback implements PigeonAIScene.ResultCallback<Map<String, Long>> {

      public final ArrayList list;
      public final BasicMessageChannel.Reply reply;

      public SceneExportLimitsCallback(ArrayList list, BasicMessageChannel.Reply reply){
          this.list = list;
          this.reply = reply;
      }

      @Override
      public void a(@NonNull Throwable error) {
          ArrayList<Object> wrapped = PigeonAIScene.wrapError(error);
          reply.reply(wrapped);
      }

      @Override
      public void b(@NonNull Map<String, Long> result) {
          // Inserting at index 0 of the handler's empty list gives the one-entry success reply.
          list.add(0, result);
          reply.reply(list);
      }
  }
