package com.ralrilor.app.ivideo.data;

import io.objectbox.annotation.Entity;

/**
 * Entity persisted by ObjectBox: one video page kept as a favourite (isCollect), in the watch
 * history (isHistory), or both. isPreView marks a favourite the user has already seen in the list.
 */
@Entity
public class CollectOrHistoryInfo {
    /**
     * ObjectBox id: 0 on a new object until put assigns one and writes it back here.
     */
    public long id;
    public String thumbnail;
    public String pageUrl;
    public String title;
    public String duration;
    public String downloadCnt;
    public String channelId;
    public String masterId;
    public String pubDate;
    public String channelIcon;
    public String channel;
    public String description;
    public boolean isCollect;
    public boolean isHistory;
    public boolean isPreView;
}
