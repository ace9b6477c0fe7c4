package com.ralrilor.app.ivideo.data;

import io.objectbox.annotation.Entity;

/**
 * Entity persisted by ObjectBox: one HLS segment download of the video task parentId. status 0
 * means the segment is finished.
 */
@Entity
public class TsFileInfo {
    /**
     * ObjectBox id: 0 until the first put, which assigns one and writes it back.
     */
    public long id;
    public long parentId;
    public int status;
    public String url;
    public String fileName;
    public String dirPath;
    public String gid;
    public int total;
    public int type;
}
