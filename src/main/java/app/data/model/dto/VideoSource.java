/*
 * A video's address, category, id, int duration and a list of download URLs, made Parcelable for
 * nesting in VideoItem.
 */
package app.data.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VideoSource implements Parcelable {
    public String url;       //视频地址
    public String category;
    public String id;     // 视频ID
    /**
     * Stays 0 when nothing sets it; a parcel round trip keeps the written value.
     */
    public int duration = 0; // 视频时长
    public String downloadCnt; // 下载量
    public List<DownloadUrl> downloadUrls; // 下载地址列表
    
    public VideoSource() {
    }

    /**
     * id is read last because writeToParcel writes it last, after the download list; reading it at
     * its declared position would misalign every later value.
     */
    public VideoSource(Parcel in) {
        url = in.readString();
        category = in.readString();
        duration = in.readInt();
        downloadCnt = in.readString();
        downloadUrls = in.createTypedArrayList(DownloadUrl.CREATOR);
        id = in.readString();
    }

    public static final Creator<VideoSource> CREATOR = new Creator<VideoSource>() {
        @Override
        public VideoSource createFromParcel(Parcel in) {
            return new VideoSource(in);
        }

        @Override
        public VideoSource[] newArray(int size) {
            return new VideoSource[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(category);
        dest.writeInt(duration);
        dest.writeString(downloadCnt);
        dest.writeTypedList(downloadUrls);
        dest.writeString(id);
    }
}
