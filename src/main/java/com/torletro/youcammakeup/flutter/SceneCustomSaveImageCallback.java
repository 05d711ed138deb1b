package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Completes customSaveImage, replying once with success or with the wrapped error.
 */
public class SceneCustomSaveImageCallback implements PigeonAIScene.VoidResultCallback {

      public final ArrayList list;
      public final BasicMessageChannel.Reply reply;

      public SceneCustomSaveImageCallback(ArrayList list, BasicMessageChannel.Reply reply){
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
          // A single null entry means the save succeeded.
          list.add(0, null);
          reply.reply(list);
      }
  }
