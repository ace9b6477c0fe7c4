/*
 * A feed video with its text fields, channel data and video source, parceled so lists of them can
 * ride inside a FeedSection. Nested VideoSource, ChannelBrief and ChannelInfo objects are written
 * with writeParcelable and rebuilt through their own CREATORs.
 */
package app.data.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoItem implements Parcelable {
    public String title;
    public String uid;
    public String description;
    public String pubDate;
    public String thumbnail;
    public String type;
    public String kind;
    /**
     * Defaults to true for objects built with the no-arg constructor; a parcel copy keeps whatever
     * value was written.
     */
    public boolean state = true;
    public ChannelBrief channel;
    public ChannelInfo channelInfo;
    public VideoSource video;
    
    public VideoItem() {
    }

    /**
     * Reads in writeToParcel's order, which differs from field declaration order (uid before
     * title); each nested object uses its own class loader, and a null written there comes back as
     * null.
     */
    public VideoItem(Parcel in) {
        uid = in.readString();
        title = in.readString();
        thumbnail = in.readString();
        description = in.readString();
        pubDate = in.readString();
        video = in.readParcelable(VideoSource.class.getClassLoader());
        channel = in.readParcelable(ChannelBrief.class.getClassLoader());
        channelInfo = in.readParcelable(ChannelInfo.class.getClassLoader());
        kind = in.readString();
        type = in.readString();
        state = in.readByte() != 0;
    }

    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(title);
        dest.writeString(thumbnail);
        dest.writeString(description);
        dest.writeString(pubDate);
        dest.writeParcelable(video, flags);
        dest.writeParcelable(channel, flags);
        dest.writeParcelable(channelInfo, flags);
        dest.writeString(kind);
        dest.writeString(type);
        dest.writeByte((byte) (state ? 1 : 0));
    }


}
