/*
 * Holds one download link (url, resolution, and size as text). Gson fills it through the
 * no-argument constructor, and it travels between Android components as a Parcelable.
 */
package app.data.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One download link of a VideoSource, as Gson reads it from the server.
 */
public class DownloadUrl implements Parcelable {
    public String url;
    public String resolution;
    public String size;

    public DownloadUrl() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other would put values in the wrong fields.
     */
    public DownloadUrl(Parcel in) {
        url = in.readString();
        resolution = in.readString();
        size = in.readString();
    }

    public static final Creator<DownloadUrl> CREATOR = new Creator<DownloadUrl>() {
        @Override
        public DownloadUrl createFromParcel(Parcel in) {
            return new DownloadUrl(in);
        }

        @Override
        public DownloadUrl[] newArray(int size) {
            return new DownloadUrl[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(resolution);
        dest.writeString(size);
    }
}
