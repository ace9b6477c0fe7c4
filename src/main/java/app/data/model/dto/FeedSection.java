/*
 * A typed block of feed videos with its paging cursors and total, parceled so a whole FeedPage can
 * be passed between Android components. The Parcel constructor and writeToParcel must list their
 * fields in one shared order.
 */
package app.data.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FeedSection implements Parcelable {
    public String typeName;
    public String typeCode;
    /**
     * Both cursors stay strings; nothing here compares or parses them.
     */
    public String maxCursor;
    public String minCursor;
    public int total;
    public FeedItemInfo item;
    public List<VideoItem> itemInfos;

    public FeedSection() {
    }

    /**
     * Reads typeName, typeCode, maxCursor, minCursor, total, then the video list, mirroring
     * writeToParcel step for step.
     */
    public FeedSection(Parcel in) {
        typeName = in.readString();
        typeCode = in.readString();
        maxCursor = in.readString();
        minCursor = in.readString();
        total = in.readInt();
        itemInfos = in.createTypedArrayList(VideoItem.CREATOR);
    }

    public static final Creator<FeedSection> CREATOR = new Creator<FeedSection>() {
        @Override
        public FeedSection createFromParcel(Parcel in) {
            return new FeedSection(in);
        }

        @Override
        public FeedSection[] newArray(int size) {
            return new FeedSection[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(typeName);
        dest.writeString(typeCode);
        dest.writeString(maxCursor);
        dest.writeString(minCursor);
        dest.writeInt(total);
        dest.writeTypedList(itemInfos);
    }
}
