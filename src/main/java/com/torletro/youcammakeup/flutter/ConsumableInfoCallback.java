/*
 * Holds the empty reply list and the channel reply that the consumable-info handler in setUp hands
 * to the api as its Reply<ConsumableInfoResult>.
 */
package com.torletro.youcammakeup.flutter;

import java.util.ArrayList;

import app.channel.BasicMessageChannel;

public class ConsumableInfoCallback implements PigeonIapWebPage.Reply<PigeonIapWebPage.ConsumableInfoResult> {
    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;

    public ConsumableInfoCallback(final ArrayList list, final BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }
}
