/*
 * Describes the CollectOrHistoryInfo entity to ObjectBox: its entity id, its fifteen properties,
 * how to read an object's id and which cursor to open. The cursor reads its property ids from the
 * static Property fields here, and MyObjectBox registers __INSTANCE with the store builder. Static
 * fields initialise in text order, so __INSTANCE must stay above the properties that take it and
 * __ALL_PROPERTIES below all of them, or they would see null.
 */
package com.ralrilor.app.ivideo.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "CollectOrHistoryInfo".
 */
public final class CollectOrHistoryInfo_ implements EntityInfo<CollectOrHistoryInfo> {

    public static final Class<CollectOrHistoryInfo> __ENTITY_CLASS = CollectOrHistoryInfo.class;

    public static final CursorFactory<CollectOrHistoryInfo> __CURSOR_FACTORY = new CollectOrHistoryInfoCursor.Factory();

    public static final CollectOrHistoryInfoIdGetter __ID_GETTER = new CollectOrHistoryInfoIdGetter();

    /**
     * Must equal the id given to "CollectOrHistoryInfo" in MyObjectBox.getModel, which is 2.
     */
    public static final int __ENTITY_ID = 2;

    public final static CollectOrHistoryInfo_ __INSTANCE = new CollectOrHistoryInfo_();

    /**
     * The arguments are the owner, the position in __ALL_PROPERTIES, the model property id, the
     * Java type and the name. Only id adds true and a db name to mark it as the key. Position and
     * model id differ by one, so thumbnail is at position 1 with id 2.
     */
    public final static Property<CollectOrHistoryInfo> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<CollectOrHistoryInfo> thumbnail = new Property<>(__INSTANCE, 1, 2, String.class, "thumbnail");

    public final static Property<CollectOrHistoryInfo> pageUrl = new Property<>(__INSTANCE, 2, 3, String.class, "pageUrl");

    public final static Property<CollectOrHistoryInfo> title = new Property<>(__INSTANCE, 3, 4, String.class, "title");

    public final static Property<CollectOrHistoryInfo> duration = new Property<>(__INSTANCE, 4, 5, String.class, "duration");

    public final static Property<CollectOrHistoryInfo> downloadCnt = new Property<>(__INSTANCE, 5, 6, String.class, "downloadCnt");

    public final static Property<CollectOrHistoryInfo> channelId = new Property<>(__INSTANCE, 6, 7, String.class, "channelId");

    public final static Property<CollectOrHistoryInfo> masterId = new Property<>(__INSTANCE, 7, 8, String.class, "masterId");

    public final static Property<CollectOrHistoryInfo> pubDate = new Property<>(__INSTANCE, 8, 9, String.class, "pubDate");

    public final static Property<CollectOrHistoryInfo> channelIcon = new Property<>(__INSTANCE, 9, 10, String.class, "channelIcon");

    public final static Property<CollectOrHistoryInfo> channel = new Property<>(__INSTANCE, 10, 11, String.class, "channel");

    public final static Property<CollectOrHistoryInfo> description = new Property<>(__INSTANCE, 11, 12, String.class, "description");

    public final static Property<CollectOrHistoryInfo> isCollect = new Property<>(__INSTANCE, 12, 13, boolean.class, "isCollect");

    public final static Property<CollectOrHistoryInfo> isHistory = new Property<>(__INSTANCE, 13, 14, boolean.class, "isHistory");

    public final static Property<CollectOrHistoryInfo> isPreView = new Property<>(__INSTANCE, 14, 15, boolean.class, "isPreView");

    @SuppressWarnings("unchecked")
    public final static Property<CollectOrHistoryInfo>[] __ALL_PROPERTIES = new Property[]{id, thumbnail, pageUrl, title, duration, downloadCnt, channelId, masterId, pubDate, channelIcon, channel, description, isCollect, isHistory, isPreView};

    @Override
    public String getEntityName() {
        return "CollectOrHistoryInfo";
    }

    /**
     * Matches getEntityName; the model in MyObjectBox declares the entity under this same name.
     */
    @Override
    public String getDbName() {
        return "CollectOrHistoryInfo";
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<CollectOrHistoryInfo> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property<CollectOrHistoryInfo>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<CollectOrHistoryInfo> getIdProperty() {
        return id;
    }

    @Override
    public CursorFactory<CollectOrHistoryInfo> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<CollectOrHistoryInfo> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Reads the public id field directly. An id of 0 marks an object not yet put, and
     * CollectOrHistoryInfoCursor.put writes the assigned id back.
     */
    public static final class CollectOrHistoryInfoIdGetter implements IdGetter<CollectOrHistoryInfo> {
        @Override
        public long getId(CollectOrHistoryInfo entity) {
            return entity.id;
        }
    }
}
