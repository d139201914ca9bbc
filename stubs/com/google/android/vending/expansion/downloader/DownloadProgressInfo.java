// Stand-in for the Play expansion downloader library: the progress of a download.
package com.google.android.vending.expansion.downloader;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadProgressInfo implements Parcelable {
    /** total bytes */
    public long a;
    /** bytes done */
    public long b;
    /** milliseconds left */
    public long c;
    /** speed in bytes a millisecond */
    public float d;

    public DownloadProgressInfo(long total, long done, long millisecondsLeft, float speed) {
        a = total;
        b = done;
        c = millisecondsLeft;
        d = speed;
    }

    public static final Creator<DownloadProgressInfo> CREATOR = new Creator<DownloadProgressInfo>() {
        @Override
        public DownloadProgressInfo createFromParcel(Parcel parcel) {
            return new DownloadProgressInfo(parcel.readLong(), parcel.readLong(), parcel.readLong(), parcel.readFloat());
        }

        @Override
        public DownloadProgressInfo[] newArray(int size) {
            return new DownloadProgressInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(a);
        parcel.writeLong(b);
        parcel.writeLong(c);
        parcel.writeFloat(d);
    }
}
