/*
 * Writes CollectOrHistoryInfo entities into the ObjectBox store through the native cursor. The
 * property ids it sends are read once from CollectOrHistoryInfo_. put streams the entity's fields
 * in three collect calls: the first is flagged to start the record, and the last completes it and
 * returns the id. The nested Factory is what CollectOrHistoryInfo_ hands the store, so the store
 * can open this cursor inside a transaction.
 */
package com.ralrilor.app.ivideo.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for "CollectOrHistoryInfo".
 */
public final class CollectOrHistoryInfoCursor extends Cursor<CollectOrHistoryInfo> {

    public static final CollectOrHistoryInfo_.CollectOrHistoryInfoIdGetter idGetter = CollectOrHistoryInfo_.__ID_GETTER;

    /**
     * Property ids are copied from CollectOrHistoryInfo_ at class load. They must match the ids in
     * the MyObjectBox model, for example thumbnail is 2 and isPreView is 15.
     */
    private final static int __ID_thumbnail = CollectOrHistoryInfo_.thumbnail.id;
    private final static int __ID_pageUrl = CollectOrHistoryInfo_.pageUrl.id;
    private final static int __ID_title = CollectOrHistoryInfo_.title.id;
    private final static int __ID_duration = CollectOrHistoryInfo_.duration.id;
    private final static int __ID_downloadCnt = CollectOrHistoryInfo_.downloadCnt.id;
    private final static int __ID_channelId = CollectOrHistoryInfo_.channelId.id;
    private final static int __ID_masterId = CollectOrHistoryInfo_.masterId.id;
    private final static int __ID_pubDate = CollectOrHistoryInfo_.pubDate.id;
    private final static int __ID_channelIcon = CollectOrHistoryInfo_.channelIcon.id;
    private final static int __ID_channel = CollectOrHistoryInfo_.channel.id;
    private final static int __ID_description = CollectOrHistoryInfo_.description.id;
    private final static int __ID_isCollect = CollectOrHistoryInfo_.isCollect.id;
    private final static int __ID_isHistory = CollectOrHistoryInfo_.isHistory.id;
    private final static int __ID_isPreView = CollectOrHistoryInfo_.isPreView.id;

    public CollectOrHistoryInfoCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CollectOrHistoryInfo_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(CollectOrHistoryInfo entity) {
        return idGetter.getId(entity);
    }

    /** Puts the entity and returns its id; a null string is left out (id 0). */
    @Override
    public final long put(CollectOrHistoryInfo entity) {
        // The eleven strings go four here, four in the next call and three in the last. Only the
        // first call carries PUT_FLAG_FIRST and only the last carries PUT_FLAG_COMPLETE, so the
        // steps must stay in this order.
        String thumbnail = entity.thumbnail;
        String pageUrl = entity.pageUrl;
        String title = entity.title;
        String duration = entity.duration;
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                thumbnail != null ? __ID_thumbnail : 0, thumbnail, pageUrl != null ? __ID_pageUrl : 0, pageUrl,
                title != null ? __ID_title : 0, title, duration != null ? __ID_duration : 0, duration);
        String downloadCnt = entity.downloadCnt;
        String channelId = entity.channelId;
        String masterId = entity.masterId;
        String pubDate = entity.pubDate;
        collect400000(cursor, 0, 0,
                downloadCnt != null ? __ID_downloadCnt : 0, downloadCnt, channelId != null ? __ID_channelId : 0, channelId,
                masterId != null ? __ID_masterId : 0, masterId, pubDate != null ? __ID_pubDate : 0, pubDate);
        String channelIcon = entity.channelIcon;
        String channel = entity.channel;
        String description = entity.description;
        // entity.id is passed as the key: 0 makes the store assign a new id, and any other value
        // overwrites that record. The three booleans travel in int slots as 1 or 0. All other
        // slots are sent with id 0 and so are skipped.
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
                channelIcon != null ? __ID_channelIcon : 0, channelIcon, channel != null ? __ID_channel : 0, channel,
                description != null ? __ID_description : 0, description, 0, null,
                0, 0, 0, 0, 0, 0,
                __ID_isCollect, entity.isCollect ? 1 : 0, __ID_isHistory, entity.isHistory ? 1 : 0,
                __ID_isPreView, entity.isPreView ? 1 : 0,
                0, 0, 0, 0);
        // Writing the id back means a second put of the same object updates its record instead of
        // adding another.
        entity.id = __assignedId;
        return __assignedId;
    }

    /**
     * Creates one cursor for each transaction handle it is given; an instance is held in
     * CollectOrHistoryInfo_.__CURSOR_FACTORY.
     */
    static final class Factory implements CursorFactory<CollectOrHistoryInfo> {
        @Override
        public Cursor<CollectOrHistoryInfo> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new CollectOrHistoryInfoCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
