/*
 * Describes one stored video download record, kept in ObjectBox and passed between Android
 * components as a Parcelable. The public fields hold the download state, the source and page
 * addresses, display metadata and segment counters for m3u8 downloads. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order, and copyDisplayInfo builds a fresh
 * record that keeps only the fields used for showing the item.
 */
package com.ralrilor.app.ivideo.data;

import android.os.Parcel;
import android.os.Parcelable;

import io.objectbox.annotation.Entity;

/**
 * ObjectBox keeps each public field as a property. The long id is the key, so a record with id 0
 * gets a new id when it is put.
 */
@Entity
public class VideoInfo implements Parcelable {
    public long id;
    public long createTime;
    public long updateTime;
    public long finishTime;
    public String path;
    public long totalSize;
    public long currentSize;
    public int status;
    public int progress;
    public long speed;
    public long remainingTime;
    public String pageUrl;
    public String localThumbnail;
    public String extension;
    /**
     * These defaults apply only to records built with the no-arg constructor. The Parcel
     * constructor overwrites all of them.
     */
    public boolean isPlayed = false;
    public boolean isM3u8 = false;
    public int totalTsCnt;
    public int currentTsCnt;
    /**
     * Starts at 0, the first segment index, for a record that has had no failures.
     */
    public int failedTsIndex = 0;
    public String ts0Name;
    public boolean isEncrypted = false;
    public String gid;
    /**
     * Because copyDisplayInfo starts from a new object, a copy also gets true here, whatever the
     * source held.
     */
    public boolean addNewDownloadTask = true;//默认是true
    public int failedCnt = 0;
    public String url;
    public String title;
    public String mime;
    public String thumbnail;
    /**
     * 3 * 60 * 60 * 1000 = 10,800,000, which is three hours counted in milliseconds. It is
     * computed in int arithmetic, which fits well below the int limit.
     */
    public long expire = 3 * 60 * 60 * 1000;
    public String duration;
    public String channelId;
    public String description;
    public int fileType;
    public String downloadCnt;
    public String pubDate;
    public String masterId;//视频masterId
    public String channel;//频道名
    public String channelIcon;//频道icon
    public String resolution;
    public boolean isVideo;
    public int parseType;
    public String audioUrl;
    public int hdVideoType;
    public String audioPath;

    /**
     * Copies 14 display fields: the page and thumbnail addresses, title, duration, channel and
     * publishing data, and parseType. Every other field keeps its default, so the copy has id 0,
     * no path or url, and zero progress, and ObjectBox would store it as a new record. The strings
     * are shared by reference, which is harmless because Java strings cannot change.
     */
    public VideoInfo copyDisplayInfo() {
        VideoInfo info = new VideoInfo();
        info.pageUrl = this.pageUrl;
        info.localThumbnail = this.localThumbnail;
        info.ts0Name = this.ts0Name;
        info.title = this.title;
        info.thumbnail = this.thumbnail;
        info.duration = this.duration;
        info.channelId = this.channelId;
        info.description = this.description;
        info.downloadCnt = this.downloadCnt;
        info.pubDate = this.pubDate;
        info.masterId = this.masterId;
        info.channel = this.channel;
        info.channelIcon = this.channelIcon;
        info.parseType = this.parseType;
        return info;
    }


    /**
     * Has to be written out because a second constructor is declared. Without it, new VideoInfo()
     * in copyDisplayInfo would not compile.
     */
    public VideoInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel values carry no names,
     * so one swapped or missing read shifts every later field.
     */
    public VideoInfo(Parcel in) {
        id = in.readLong();
        createTime = in.readLong();
        updateTime = in.readLong();
        finishTime = in.readLong();
        path = in.readString();
        totalSize = in.readLong();
        currentSize = in.readLong();
        status = in.readInt();
        progress = in.readInt();
        speed = in.readLong();
        remainingTime = in.readLong();
        pageUrl = in.readString();
        localThumbnail = in.readString();
        extension = in.readString();
        // Booleans travel as a single byte, and any nonzero byte reads back as true.
        isPlayed = in.readByte() != 0;
        isM3u8 = in.readByte() != 0;
        totalTsCnt = in.readInt();
        currentTsCnt = in.readInt();
        failedTsIndex = in.readInt();
        ts0Name = in.readString();
        isEncrypted = in.readByte() != 0;
        gid = in.readString();
        addNewDownloadTask = in.readByte() != 0;
        failedCnt = in.readInt();
        url = in.readString();
        title = in.readString();
        mime = in.readString();
        thumbnail = in.readString();
        expire = in.readLong();
        duration = in.readString();
        channelId = in.readString();
        description = in.readString();
        fileType = in.readInt();
        downloadCnt = in.readString();
        pubDate = in.readString();
        masterId = in.readString();
        channel = in.readString();
        channelIcon = in.readString();
        resolution = in.readString();
        isVideo = in.readByte() != 0;
        parseType = in.readInt();
        audioUrl = in.readString();
        hdVideoType = in.readInt();
        audioPath = in.readString();
    }

    /**
     * Returns 0 because the parcel carries only primitives and strings, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 44 fields. Any field added to the class needs a matching write here and a read at
     * the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeLong(finishTime);
        dest.writeString(path);
        dest.writeLong(totalSize);
        dest.writeLong(currentSize);
        dest.writeInt(status);
        dest.writeInt(progress);
        dest.writeLong(speed);
        dest.writeLong(remainingTime);
        dest.writeString(pageUrl);
        dest.writeString(localThumbnail);
        dest.writeString(extension);
        dest.writeByte((byte) (isPlayed ? 1 : 0));
        dest.writeByte((byte) (isM3u8 ? 1 : 0));
        dest.writeInt(totalTsCnt);
        dest.writeInt(currentTsCnt);
        dest.writeInt(failedTsIndex);
        dest.writeString(ts0Name);
        dest.writeByte((byte) (isEncrypted ? 1 : 0));
        dest.writeString(gid);
        dest.writeByte((byte) (addNewDownloadTask ? 1 : 0));
        dest.writeInt(failedCnt);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(mime);
        dest.writeString(thumbnail);
        dest.writeLong(expire);
        dest.writeString(duration);
        dest.writeString(channelId);
        dest.writeString(description);
        dest.writeInt(fileType);
        dest.writeString(downloadCnt);
        dest.writeString(pubDate);
        dest.writeString(masterId);
        dest.writeString(channel);
        dest.writeString(channelIcon);
        dest.writeString(resolution);
        dest.writeByte((byte) (isVideo ? 1 : 0));
        dest.writeInt(parseType);
        dest.writeString(audioUrl);
        dest.writeInt(hdVideoType);
        dest.writeString(audioPath);
    }

    /**
     * Android needs this static field to rebuild VideoInfo from a Parcel. newArray returns an
     * array filled with nulls for the framework to fill.
     */
    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
