package com.torletro.youcammakeup.flutter;

import java.util.ArrayList;

/**
 * Sends a String result back as the first element of the reply list.
 */
public class AvatarStringSuccessReply implements PigeonAIAvatar.SuccessCallback<String> {
  public final cw.a_2.e_2 reply;
  public final ArrayList wrappedList;

  public AvatarStringSuccessReply(final ArrayList wrappedList, final cw.a_2.e_2 reply) {
    this.wrappedList = wrappedList;
    this.reply = reply;
  }

  @Override
  public void onSuccess(final String result) {
    // The result goes in at index 0 whatever the list already holds.
    wrappedList.add(0, result);
    reply.a(wrappedList);
  }
}
