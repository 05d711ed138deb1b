package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Completes addExportCount; success sends a one-entry list holding null.
 */
public class SceneAddExportCountCallback implements PigeonAIScene.VoidResultCallback {

      public final ArrayList list;
      public final BasicMessageChannel.Reply reply;

      public SceneAddExportCountCallback(ArrayList list, BasicMessageChannel.Reply reply){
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
          // The null entry marks a void success, as opposed to the three-entry error list.
          list.add(0, null);
          reply.reply(list);
      }
  }
