package com.ralrilor.app.common.filetransfer.model;

import java.io.Serializable;

/**
 * One file of a Wi-Fi transfer. It is written with ObjectOutputStream before the file bytes, so
 * package, class name and serialVersionUID must stay as they are.
 */
public class FileInfo implements Serializable {
    /**
     * Readers must have the same value; a mismatch makes deserialization fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    public String displayFileName;
    public String sendFilePath;
    public String saveFilePath;
    public String thumbnail;
    public String pageUrl;
    public String duration;
    public String channelId;
    public String description;
    public String extension;
    public String mime;
    public String senderName;
    public long length;
    /** 1/2 video, 3 photo */
    public int type;
    public int currentIndex;
    public int totalFileCount;
    public boolean isPlayed;
    public boolean isM3u8;
    public boolean isVideo;
    /**
     * transient: not written with the object, so on the receiving side it always starts false.
     */
    public transient boolean isSelected;
}
