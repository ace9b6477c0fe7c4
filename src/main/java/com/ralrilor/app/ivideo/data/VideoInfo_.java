/*
 * Describes the VideoInfo entity to ObjectBox: its entity id, one Property for each field, the
 * cursor factory and the id getter. Each Property records its position in __ALL_PROPERTIES and its
 * model id. VideoInfoCursor reads those ids to tag the values it writes, and query code can use
 * the same Property objects to name fields. The static fields depend on their order: __INSTANCE is
 * created before any Property that takes it as an argument.
 */
package com.ralrilor.app.ivideo.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/** 
 * Properties for entity "VideoInfo".
 */
public final class VideoInfo_ implements EntityInfo<VideoInfo> {

    /**
     * Lets the store map the VideoInfo class back to this description.
     */
    public static final Class<VideoInfo> __ENTITY_CLASS = VideoInfo.class;

    /**
     * A single factory is shared by every transaction and creates a new cursor on each call.
     */
    public static final CursorFactory<VideoInfo> __CURSOR_FACTORY = new VideoInfoCursor.CursorFactory();

    /**
     * Held as the concrete type so VideoInfoCursor can reference it directly without a cast.
     */
    public static final VideoInfoIdGetter __ID_GETTER = new VideoInfoIdGetter();

    /**
     * The entity's id in the model. getEntityId reports this value to the store.
     */
    public static final int __ENTITY_ID = 1;

    /**
     * Must stay above the Property fields. Static fields start in source order, so a Property
     * declared earlier would receive null for its entity.
     */
    public final static VideoInfo_ __INSTANCE = new VideoInfo_();

    /**
     * The extra true marks this as the key property, and its model id is 1. getIdProperty returns
     * this field.
     */
    public final static Property<VideoInfo> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * The second number is the position, 1, matching this property's place in __ALL_PROPERTIES.
     * The third number, 16, is the model id that VideoInfoCursor.__ID_createTime copies. The two
     * sequences differ: path is at position 4 with id 4, while createTime is at position 1 with id
     * 16.
     */
    public final static Property<VideoInfo> createTime = new Property<>(__INSTANCE, 1, 16, long.class, "createTime");

    public final static Property<VideoInfo> updateTime = new Property<>(__INSTANCE, 2, 20, long.class, "updateTime");

    public final static Property<VideoInfo> finishTime = new Property<>(__INSTANCE, 3, 21, long.class, "finishTime");

    /**
     * Model id 4 becomes __ID_path, the tag used when put writes a non-null path.
     */
    public final static Property<VideoInfo> path = new Property<>(__INSTANCE, 4, 4, String.class, "path");

    public final static Property<VideoInfo> totalSize = new Property<>(__INSTANCE, 5, 5, long.class, "totalSize");

    public final static Property<VideoInfo> currentSize = new Property<>(__INSTANCE, 6, 15, long.class, "currentSize");

    public final static Property<VideoInfo> status = new Property<>(__INSTANCE, 7, 11, int.class, "status");

    public final static Property<VideoInfo> progress = new Property<>(__INSTANCE, 8, 12, int.class, "progress");

    public final static Property<VideoInfo> speed = new Property<>(__INSTANCE, 9, 13, long.class, "speed");

    public final static Property<VideoInfo> remainingTime = new Property<>(__INSTANCE, 10, 14, long.class, "remainingTime");

    public final static Property<VideoInfo> pageUrl = new Property<>(__INSTANCE, 11, 17, String.class, "pageUrl");

    public final static Property<VideoInfo> localThumbnail = new Property<>(__INSTANCE, 12, 23, String.class, "localThumbnail");

    public final static Property<VideoInfo> extension = new Property<>(__INSTANCE, 13, 24, String.class, "extension");

    /**
     * Declared as boolean here even though put writes it as an int 1 or 0.
     */
    public final static Property<VideoInfo> isPlayed = new Property<>(__INSTANCE, 14, 25, boolean.class, "isPlayed");

    public final static Property<VideoInfo> isM3u8 = new Property<>(__INSTANCE, 15, 26, boolean.class, "isM3u8");

    public final static Property<VideoInfo> totalTsCnt = new Property<>(__INSTANCE, 16, 27, int.class, "totalTsCnt");

    public final static Property<VideoInfo> currentTsCnt = new Property<>(__INSTANCE, 17, 28, int.class, "currentTsCnt");

    public final static Property<VideoInfo> failedTsIndex = new Property<>(__INSTANCE, 18, 29, int.class, "failedTsIndex");

    public final static Property<VideoInfo> ts0Name = new Property<>(__INSTANCE, 19, 30, String.class, "ts0Name");

    public final static Property<VideoInfo> isEncrypted = new Property<>(__INSTANCE, 20, 31, boolean.class, "isEncrypted");

    public final static Property<VideoInfo> gid = new Property<>(__INSTANCE, 21, 47, String.class, "gid");

    public final static Property<VideoInfo> addNewDownloadTask = new Property<>(__INSTANCE, 22, 48, boolean.class, "addNewDownloadTask");

    public final static Property<VideoInfo> failedCnt = new Property<>(__INSTANCE, 23, 49, int.class, "failedCnt");

    /**
     * url has model id 22, out of step with its position 24. Keep position and id separate when
     * adding or reordering fields.
     */
    public final static Property<VideoInfo> url = new Property<>(__INSTANCE, 24, 22, String.class, "url");

    public final static Property<VideoInfo> title = new Property<>(__INSTANCE, 25, 8, String.class, "title");

    public final static Property<VideoInfo> mime = new Property<>(__INSTANCE, 26, 9, String.class, "mime");

    public final static Property<VideoInfo> thumbnail = new Property<>(__INSTANCE, 27, 10, String.class, "thumbnail");

    public final static Property<VideoInfo> expire = new Property<>(__INSTANCE, 28, 18, long.class, "expire");

    public final static Property<VideoInfo> duration = new Property<>(__INSTANCE, 29, 32, String.class, "duration");

    public final static Property<VideoInfo> channelId = new Property<>(__INSTANCE, 30, 34, String.class, "channelId");

    public final static Property<VideoInfo> description = new Property<>(__INSTANCE, 31, 35, String.class, "description");

    public final static Property<VideoInfo> fileType = new Property<>(__INSTANCE, 32, 37, int.class, "fileType");

    public final static Property<VideoInfo> downloadCnt = new Property<>(__INSTANCE, 33, 40, String.class, "downloadCnt");

    public final static Property<VideoInfo> pubDate = new Property<>(__INSTANCE, 34, 41, String.class, "pubDate");

    public final static Property<VideoInfo> masterId = new Property<>(__INSTANCE, 35, 42, String.class, "masterId");

    public final static Property<VideoInfo> channel = new Property<>(__INSTANCE, 36, 43, String.class, "channel");

    public final static Property<VideoInfo> channelIcon = new Property<>(__INSTANCE, 37, 44, String.class, "channelIcon");

    public final static Property<VideoInfo> resolution = new Property<>(__INSTANCE, 38, 45, String.class, "resolution");

    public final static Property<VideoInfo> isVideo = new Property<>(__INSTANCE, 39, 46, boolean.class, "isVideo");

    public final static Property<VideoInfo> parseType = new Property<>(__INSTANCE, 40, 50, int.class, "parseType");

    public final static Property<VideoInfo> audioUrl = new Property<>(__INSTANCE, 41, 52, String.class, "audioUrl");

    /**
     * hdVideoType has id 51, lower than audioUrl's 52 above it, so the ids do not increase with
     * position.
     */
    public final static Property<VideoInfo> hdVideoType = new Property<>(__INSTANCE, 42, 51, int.class, "hdVideoType");

    public final static Property<VideoInfo> audioPath = new Property<>(__INSTANCE, 43, 53, String.class, "audioPath");

    /**
     * The array order must match the positions given to each Property, 0 through 43. For example,
     * audioPath at position 43 is the last entry.
     */
    @SuppressWarnings("unchecked")
    public final static Property<VideoInfo>[] __ALL_PROPERTIES = new Property[]{id, createTime, updateTime, finishTime, path, totalSize, currentSize, status, progress, speed, remainingTime, pageUrl, localThumbnail, extension, isPlayed, isM3u8, totalTsCnt, currentTsCnt, failedTsIndex, ts0Name, isEncrypted, gid, addNewDownloadTask, failedCnt, url, title, mime, thumbnail, expire, duration, channelId, description, fileType, downloadCnt, pubDate, masterId, channel, channelIcon, resolution, isVideo, parseType, audioUrl, hdVideoType, audioPath};

    // All properties of the entity
    @Override
    public Property<VideoInfo>[] getAllProperties() {
        // Returns the shared static array itself rather than a copy.
        return __ALL_PROPERTIES;
    }

    // Entity name
    @Override
    public String getEntityName() {
        // The same text that getDbName returns, so the stored entity name matches the class name.
        return "VideoInfo";
    }

    @Override
    public String getDbName() {
        // Used by the store as the entity's name in the database.
        return "VideoInfo";
    }

    @Override
    public int getEntityId() {
        // Returns 1 from __ENTITY_ID.
        return __ENTITY_ID;
    }

    @Override
    public Property<VideoInfo> getIdProperty() {
        // Points to the id Property, the only one built with the key flag.
        return id;
    }

    // Entity class
    @Override
    public Class<VideoInfo> getEntityClass() {
        return __ENTITY_CLASS;
    }

    // Cursor factory
    @Override
    public CursorFactory<VideoInfo> getCursorFactory() {
        // Returns the shared factory rather than a new one.
        return __CURSOR_FACTORY;
    }

    // Id getter
    @Override
    public IdGetter<VideoInfo> getIdGetter() {
        // Returns the same getter instance that VideoInfoCursor.idGetter holds.
        return __ID_GETTER;
    }

    /**
     * Reads the key field with no lookup, which is the basis for VideoInfoCursor.getId.
     */
    public static final class VideoInfoIdGetter implements IdGetter<VideoInfo> {
        @Override
        public long getId(VideoInfo entity) {
            return entity.id;
        }
    }

}
