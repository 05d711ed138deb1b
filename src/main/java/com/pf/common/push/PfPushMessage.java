/*
 * Base class for push messages that adds an id and a toString built from the id, title, body,
 * ticker, nid, iid and raw data. FirebaseMessagingServicePf's receive log prints that string.
 */
package com.pf.common.push;

public abstract class PfPushMessage implements PfPushManager.PushMessage {

    public abstract String getId();
    @Override
    public abstract String getTitle();
    @Override
    public abstract String getBody();
    @Override
    public abstract String getTicker();
    @Override
    public abstract String getNid();
    @Override
    public abstract String getIid();

    @Override
    public String toString() {
        return "PfPushMessage [id='" + getId() + "', title='" + getTitle() + "', body='" + getBody() +  "', ticker='" + getTicker() + "', nid='" + getNid() + "', iid='" + getIid() + "', rawData=" + getRawData() + "]";
    }
}
