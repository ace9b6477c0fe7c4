/*
 * Channel id, subscriber count and mobile banner URL, made Parcelable so VideoItem can carry it
 * across Android components.
 */
package app.data.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class ChannelInfo implements Parcelable {
    public String channelId;
    public String subscriberCount;
    public String bannerMobileImageUrl;

    public ChannelInfo() {
    }

    /**
     * Reads channelId, subscriberCount, then bannerMobileImageUrl, the exact order writeToParcel
     * writes; any new field must go at the same place in both methods.
     */
    public ChannelInfo(Parcel in) {
        channelId = in.readString();
        subscriberCount = in.readString();
        bannerMobileImageUrl = in.readString();
    }

    public static final Creator<ChannelInfo> CREATOR = new Creator<ChannelInfo>() {
        @Override
        public ChannelInfo createFromParcel(Parcel in) {
            return new ChannelInfo(in);
        }

        @Override
        public ChannelInfo[] newArray(int size) {
            return new ChannelInfo[size];
        }
    };

    /**
     * Zero: the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelId);
        dest.writeString(subscriberCount);
        dest.writeString(bannerMobileImageUrl);
    }
}
