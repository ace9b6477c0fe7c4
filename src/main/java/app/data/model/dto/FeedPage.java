/*
 * A versioned page of feed sections that can be parceled whole, with each section written through
 * FeedSection's own writer.
 */
package app.data.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FeedPage implements Parcelable {
    public String version;
    public List<FeedSection> list;

    public FeedPage(Parcel in) {
        version = in.readString();
        // Pairs with writeTypedList below; a null list is written as a marker and read back as
        // null, and an empty one comes back as an empty list.
        list = in.createTypedArrayList(FeedSection.CREATOR);
    }

    public static final Creator<FeedPage> CREATOR = new Creator<FeedPage>() {
        @Override
        public FeedPage createFromParcel(Parcel in) {
            return new FeedPage(in);
        }

        @Override
        public FeedPage[] newArray(int size) {
            return new FeedPage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(version);
        dest.writeTypedList(list);
    }
}
