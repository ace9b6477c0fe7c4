/*
 * Gives ObjectBox the metadata for TsFileInfo: entity id 3, nine properties, the id getter and the
 * cursor factory. TsFileInfoCursor reads its property ids from the Property fields, and
 * MyObjectBox registers __INSTANCE. __INSTANCE is declared before the properties, and
 * __ALL_PROPERTIES after them, because static fields initialise in text order.
 */
package com.ralrilor.app.ivideo.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "TsFileInfo".
 */
public final class TsFileInfo_ implements EntityInfo<TsFileInfo> {

    public static final Class<TsFileInfo> __ENTITY_CLASS = TsFileInfo.class;

    public static final CursorFactory<TsFileInfo> __CURSOR_FACTORY = new TsFileInfoCursor.Factory();

    public static final TsFileInfoIdGetter __ID_GETTER = new TsFileInfoIdGetter();

    /**
     * Must equal the id 3 given to TsFileInfo in MyObjectBox.getModel.
     */
    public static final int __ENTITY_ID = 3;

    public final static TsFileInfo_ __INSTANCE = new TsFileInfo_();

    /**
     * These field names end in Property, unlike those in CollectOrHistoryInfo_, but the stored
     * names are the plain names passed as the name argument. Each ordinal is one less than its
     * model id.
     */
    public final static Property<TsFileInfo> idProperty = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<TsFileInfo> parentIdProperty = new Property<>(__INSTANCE, 1, 2, long.class, "parentId");

    public final static Property<TsFileInfo> statusProperty = new Property<>(__INSTANCE, 2, 3, int.class, "status");

    public final static Property<TsFileInfo> urlProperty = new Property<>(__INSTANCE, 3, 4, String.class, "url");

    public final static Property<TsFileInfo> fileNameProperty = new Property<>(__INSTANCE, 4, 5, String.class, "fileName");

    public final static Property<TsFileInfo> dirPathProperty = new Property<>(__INSTANCE, 5, 6, String.class, "dirPath");

    public final static Property<TsFileInfo> gidProperty = new Property<>(__INSTANCE, 6, 7, String.class, "gid");

    public final static Property<TsFileInfo> totalProperty = new Property<>(__INSTANCE, 7, 8, int.class, "total");

    public final static Property<TsFileInfo> typeProperty = new Property<>(__INSTANCE, 8, 9, int.class, "type");

    @SuppressWarnings("unchecked")
    public final static Property<TsFileInfo>[] __ALL_PROPERTIES = new Property[]{idProperty, parentIdProperty, statusProperty, urlProperty, fileNameProperty, dirPathProperty, gidProperty, totalProperty, typeProperty};

    @Override
    public String getEntityName() {
        return "TsFileInfo";
    }

    @Override
    public String getDbName() {
        return "TsFileInfo";
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<TsFileInfo> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property<TsFileInfo>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<TsFileInfo> getIdProperty() {
        // Marked as the key by the true flag passed to its constructor.
        return idProperty;
    }

    @Override
    public CursorFactory<TsFileInfo> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<TsFileInfo> getIdGetter() {
        return __ID_GETTER;
    }

    public static final class TsFileInfoIdGetter implements IdGetter<TsFileInfo> {
        @Override
        public long getId(TsFileInfo entity) {
            // An id of 0 marks an object not yet put; TsFileInfoCursor.put writes the assigned id
            // back.
            return entity.id;
        }
    }
}
