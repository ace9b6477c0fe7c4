/*
 * Parcelable feed reply: a status code, a message and the FeedPage payload, written and read in
 * that same order.
 */
package app.data.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedPageResponse implements Parcelable {
    public int code;
    public String msg;
    public FeedPage data;

    public FeedPageResponse(Parcel in) {
        code = in.readInt();
        msg = in.readString();
        // readParcelable returns null when writeParcelable was given a null page; the class loader
        // lets it rebuild FeedPage from its stored class name.
        data = in.readParcelable(FeedPage.class.getClassLoader());
    }

    public static final Creator<FeedPageResponse> CREATOR = new Creator<FeedPageResponse>() {
        @Override
        public FeedPageResponse createFromParcel(Parcel in) {
            return new FeedPageResponse(in);
        }

        @Override
        public FeedPageResponse[] newArray(int size) {
            return new FeedPageResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(msg);
        dest.writeParcelable(data, flags);
    }
}
