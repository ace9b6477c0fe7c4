/*
 * Writes TsFileInfo entities through the ObjectBox native cursor, using the property ids held by
 * TsFileInfo_. put sends the four strings in a first call. It sends the long and the three ints in
 * a completing call, which also returns the id. Factory lets the store open this cursor for each
 * transaction.
 */
package com.ralrilor.app.ivideo.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for "TsFileInfo".
 */
public final class TsFileInfoCursor extends Cursor<TsFileInfo> {

    public static final TsFileInfo_.TsFileInfoIdGetter idGetter = TsFileInfo_.__ID_GETTER;

    /**
     * Ids come from the Property fields of TsFileInfo_ and must match the model in MyObjectBox,
     * for example parentId 2 and type 9.
     */
    private final static int __ID_parentId = TsFileInfo_.parentIdProperty.id;
    private final static int __ID_status = TsFileInfo_.statusProperty.id;
    private final static int __ID_url = TsFileInfo_.urlProperty.id;
    private final static int __ID_fileName = TsFileInfo_.fileNameProperty.id;
    private final static int __ID_dirPath = TsFileInfo_.dirPathProperty.id;
    private final static int __ID_gid = TsFileInfo_.gidProperty.id;
    private final static int __ID_total = TsFileInfo_.totalProperty.id;
    private final static int __ID_type = TsFileInfo_.typeProperty.id;

    public TsFileInfoCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TsFileInfo_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(TsFileInfo entity) {
        return idGetter.getId(entity);
    }

    /** Puts the entity and returns its id; a null string is left out (id 0). */
    @Override
    public final long put(TsFileInfo entity) {
        String url = entity.url;
        String fileName = entity.fileName;
        String dirPath = entity.dirPath;
        String gid = entity.gid;
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                url != null ? __ID_url : 0, url, fileName != null ? __ID_fileName : 0, fileName,
                dirPath != null ? __ID_dirPath : 0, dirPath, gid != null ? __ID_gid : 0, gid);
        // The string slots are left empty here because all four strings went in the first call.
        // parentId fills a long slot, and status, total and type fill the three int slots. A key
        // of 0 gets a new id; any other value overwrites that record.
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
                0, null, 0, null, 0, null, 0, null,
                __ID_parentId, entity.parentId, 0, 0, 0, 0,
                __ID_status, entity.status, __ID_total, entity.total, __ID_type, entity.type,
                0, 0, 0, 0);
        // Stored back so that a repeated put of the same object updates its record rather than
        // inserting a new one.
        entity.id = __assignedId;
        return __assignedId;
    }

    static final class Factory implements CursorFactory<TsFileInfo> {
        @Override
        public Cursor<TsFileInfo> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new TsFileInfoCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
