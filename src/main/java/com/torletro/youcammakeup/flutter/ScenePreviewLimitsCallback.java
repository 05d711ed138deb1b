package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;
import java.util.Map;

/**
 * Sends the preview limit map, or the wrapped error, back to the pending getPreviewLimits call.
 */
public class ScenePreviewLimitsCallback implements PigeonAIScene.ResultCallback<Map<String, Long>> {

      public final ArrayList list;
      public final BasicMessageChannel.Reply reply;

      public ScenePreviewLimitsCallback(ArrayList list, BasicMessageChannel.Reply reply){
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
          // Exactly one call to a or b should happen, since each reply answers one Dart call.
          list.add(0, result);
          reply.reply(list);
      }
  }
