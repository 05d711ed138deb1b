package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Returns the DetectionResult to Dart, where the codec encodes it under tag 130.
 */
public class SceneFaceDetectionCallback implements PigeonAIScene.ResultCallback<PigeonAIScene.DetectionResult> {

      public final ArrayList list;
      public final BasicMessageChannel.Reply reply;

      public SceneFaceDetectionCallback(ArrayList list, BasicMessageChannel.Reply reply){
          this.list = list;
          this.reply = reply;
      }

      @Override
      public void a(@NonNull Throwable error) {
          ArrayList<Object> wrapped = PigeonAIScene.wrapError(error);
          reply.reply(wrapped);
      }

      @Override
      public void b(@NonNull PigeonAIScene.DetectionResult result) {
          // The codec writes this result with its tag, so the Dart side gets a typed object.
          list.add(0, result);
          reply.reply(list);
      }
  }
