/*
 * Channel name and avatar pair that can travel in an Android Parcel, as VideoItem nests it.
 */
package app.data.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class ChannelBrief  implements Parcelable {
    public String channel;// 频道名称
    public String channelIcon;// 频道头像

    public ChannelBrief() {
    }

    /**
     * Reads the two strings in the order writeToParcel writes them; swapping either side would put
     * the avatar into the name field and the name into the avatar.
     */
    public ChannelBrief(Parcel in) {
        channel = in.readString();
        channelIcon = in.readString();
    }

    public static final Creator<ChannelBrief> CREATOR = new Creator<ChannelBrief>() {
        @Override
        public ChannelBrief createFromParcel(Parcel in) {
            return new ChannelBrief(in);
        }

        @Override
        public ChannelBrief[] newArray(int size) {
            return new ChannelBrief[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channel);
        dest.writeString(channelIcon);
    }
}
