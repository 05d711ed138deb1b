// SkuPanel.LiveMakeupSkuPanel reads it from its activity's "MEETING_INFO" extra.
package com.torletro.youcammakeup.videoconsultation.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A video consultation meeting the camera was opened for: whether this user hosts it. */
public final class MeetingInfo implements Parcelable {
    /** This user hosts the meeting (the SKU panel then runs in consultation mode). */
    public final boolean isHost;

    public MeetingInfo(boolean isHost) {
        this.isHost = isHost;
    }

    MeetingInfo(Parcel in) {
        this.isHost = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(isHost ? 1 : 0);
    }

    public static final Creator<MeetingInfo> CREATOR = new Creator<MeetingInfo>() {
        @Override
        public MeetingInfo createFromParcel(Parcel in) {
            return new MeetingInfo(in);
        }

        @Override
        public MeetingInfo[] newArray(int size) {
            return new MeetingInfo[size];
        }
    };
}
