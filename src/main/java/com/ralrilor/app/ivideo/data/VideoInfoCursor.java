/*
 * Writes VideoInfo objects to ObjectBox inside a transaction. VideoInfo_ supplies the property ids
 * and the id getter. put sends every field to the native cursor through a run of collect calls:
 * strings in groups of four, then numeric values, then booleans. The first call opens the record
 * and the last one completes it and returns the id. CursorFactory lets the store create one of
 * these cursors for each transaction and native cursor handle.
 */
package com.ralrilor.app.ivideo.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

/**
 * Cursor for "VideoInfo".
 */
public final class VideoInfoCursor extends Cursor<VideoInfo> {
    
    /**
     * Shares the getter object held by VideoInfo_, so both classes read the key through the same
     * code.
     */
    public static final VideoInfo_.VideoInfoIdGetter idGetter = VideoInfo_.__ID_GETTER;
    
    
    /**
     * Copies the property ids from VideoInfo_ into static ints. Each collect call tags a value
     * with one of these ids, so it must match the model entry for that field.
     */
    public final static int __ID_createTime = VideoInfo_.createTime.id;
    public final static int __ID_updateTime = VideoInfo_.updateTime.id;
    public final static int __ID_finishTime = VideoInfo_.finishTime.id;
    public final static int __ID_path = VideoInfo_.path.id;
    public final static int __ID_totalSize = VideoInfo_.totalSize.id;
    public final static int __ID_currentSize = VideoInfo_.currentSize.id;
    public final static int __ID_status = VideoInfo_.status.id;
    public final static int __ID_progress = VideoInfo_.progress.id;
    public final static int __ID_speed = VideoInfo_.speed.id;
    public final static int __ID_remainingTime = VideoInfo_.remainingTime.id;
    public final static int __ID_pageUrl = VideoInfo_.pageUrl.id;
    public final static int __ID_localThumbnail = VideoInfo_.localThumbnail.id;
    public final static int __ID_extension = VideoInfo_.extension.id;
    public final static int __ID_isPlayed = VideoInfo_.isPlayed.id;
    public final static int __ID_isM3u8 = VideoInfo_.isM3u8.id;
    public final static int __ID_totalTsCnt = VideoInfo_.totalTsCnt.id;
    public final static int __ID_currentTsCnt = VideoInfo_.currentTsCnt.id;
    public final static int __ID_failedTsIndex = VideoInfo_.failedTsIndex.id;
    public final static int __ID_ts0Name = VideoInfo_.ts0Name.id;
    public final static int __ID_isEncrypted = VideoInfo_.isEncrypted.id;
    public final static int __ID_gid = VideoInfo_.gid.id;
    public final static int __ID_addNewDownloadTask = VideoInfo_.addNewDownloadTask.id;
    public final static int __ID_failedCnt = VideoInfo_.failedCnt.id;
    public final static int __ID_url = VideoInfo_.url.id;
    public final static int __ID_title = VideoInfo_.title.id;
    public final static int __ID_mime = VideoInfo_.mime.id;
    public final static int __ID_thumbnail = VideoInfo_.thumbnail.id;
    public final static int __ID_expire = VideoInfo_.expire.id;
    public final static int __ID_duration = VideoInfo_.duration.id;
    public final static int __ID_channelId = VideoInfo_.channelId.id;
    public final static int __ID_description = VideoInfo_.description.id;
    public final static int __ID_fileType = VideoInfo_.fileType.id;
    public final static int __ID_downloadCnt = VideoInfo_.downloadCnt.id;
    public final static int __ID_pubDate = VideoInfo_.pubDate.id;
    public final static int __ID_masterId = VideoInfo_.masterId.id;
    public final static int __ID_channel = VideoInfo_.channel.id;
    public final static int __ID_channelIcon = VideoInfo_.channelIcon.id;
    public final static int __ID_resolution = VideoInfo_.resolution.id;
    public final static int __ID_isVideo = VideoInfo_.isVideo.id;
    public final static int __ID_parseType = VideoInfo_.parseType.id;
    public final static int __ID_audioUrl = VideoInfo_.audioUrl.id;
    public final static int __ID_hdVideoType = VideoInfo_.hdVideoType.id;
    public final static int __ID_audioPath = VideoInfo_.audioPath.id;

    /**
     * Passing VideoInfo_.__INSTANCE ties this cursor to the VideoInfo entity description.
     */
    public VideoInfoCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
        super(tx, cursorHandle, VideoInfo_.__INSTANCE, boxStoreForEntities);
    }

    // Returns the id of the entity.
    @Override
    public final long getId(VideoInfo entity) {
        // Reads entity.id directly, so an unsaved object returns 0.
        return idGetter.getId(entity);
    }

    /** Puts the entity and returns its id. */
    @Override
    public final long put(VideoInfo entity) {
        // Each of the 43 non-key fields goes out in exactly one collect call: 21 strings and 22
        // numbers or booleans. After the last call the stored id is written back into entity.id. A
        // new field in VideoInfo is not stored until a slot is added in one of these calls.
        String pathValue = entity.path;
        // A null string gets property id 0 instead of its real id. The slot then carries nothing,
        // and the property stays unset rather than being stored as a value.
        int pathId = pathValue != null ? __ID_path : 0;
        String pageUrlValue = entity.pageUrl;
        int pageUrlId = pageUrlValue != null ? __ID_pageUrl : 0;
        String localThumbnailValue = entity.localThumbnail;
        int localThumbnailId = localThumbnailValue != null ? __ID_localThumbnail : 0;
        String extensionValue = entity.extension;
        int extensionId = extensionValue != null ? __ID_extension : 0;
        // Flag 1 marks this first call, which starts the record. The 0L here and in the calls
        // before the last one stands in for the key, which is only sent with the final call.
        collect400000(cursor, 0L, 1,
                pathId, pathValue, pageUrlId, pageUrlValue,
                localThumbnailId, localThumbnailValue, extensionId, extensionValue);
        String ts0NameValue = entity.ts0Name;
        int ts0NameId = ts0NameValue != null ? __ID_ts0Name : 0;
        String gidValue = entity.gid;
        int gidId = gidValue != null ? __ID_gid : 0;
        String urlValue = entity.url;
        int urlId = urlValue != null ? __ID_url : 0;
        String titleValue = entity.title;
        int titleId = titleValue != null ? __ID_title : 0;
        // Calls between the first and the last pass flag 0 and just add more properties to the
        // same open record.
        collect400000(cursor, 0L, 0,
                ts0NameId, ts0NameValue, gidId, gidValue,
                urlId, urlValue, titleId, titleValue);
        String mimeValue = entity.mime;
        int mimeId = mimeValue != null ? __ID_mime : 0;
        String thumbnailValue = entity.thumbnail;
        int thumbnailId = thumbnailValue != null ? __ID_thumbnail : 0;
        String durationValue = entity.duration;
        int durationId = durationValue != null ? __ID_duration : 0;
        String channelIdValue = entity.channelId;
        int channelIdId = channelIdValue != null ? __ID_channelId : 0;
        collect400000(cursor, 0L, 0,
                mimeId, mimeValue, thumbnailId, thumbnailValue,
                durationId, durationValue, channelIdId, channelIdValue);
        String descriptionValue = entity.description;
        int descriptionId = descriptionValue != null ? __ID_description : 0;
        String downloadCntValue = entity.downloadCnt;
        int downloadCntId = downloadCntValue != null ? __ID_downloadCnt : 0;
        String pubDateValue = entity.pubDate;
        int pubDateId = pubDateValue != null ? __ID_pubDate : 0;
        String masterIdValue = entity.masterId;
        int masterIdId = masterIdValue != null ? __ID_masterId : 0;
        collect400000(cursor, 0L, 0,
                descriptionId, descriptionValue, downloadCntId, downloadCntValue,
                pubDateId, pubDateValue, masterIdId, masterIdValue);
        String channelValue = entity.channel;
        // The local channelId holds the property id for the channel field. The id for the
        // channelId field is channelIdId, set above.
        int channelId = channelValue != null ? __ID_channel : 0;
        String channelIconValue = entity.channelIcon;
        int channelIconId = channelIconValue != null ? __ID_channelIcon : 0;
        String resolutionValue = entity.resolution;
        int resolutionId = resolutionValue != null ? __ID_resolution : 0;
        String audioUrlValue = entity.audioUrl;
        int audioUrlId = audioUrlValue != null ? __ID_audioUrl : 0;
        collect400000(cursor, 0L, 0,
                channelId, channelValue, channelIconId, channelIconValue,
                resolutionId, resolutionValue, audioUrlId, audioUrlValue);
        String audioPathValue = entity.audioPath;
        int audioPathId = audioPathValue != null ? __ID_audioPath : 0;
        // After four string pairs, the first holding audioPath and the rest empty, the six numeric
        // pairs take long values in the first three slots and int values in the next three. The
        // four trailing zeros fill the last slots with id 0, so nothing is written there.
        collect313311(cursor, 0L, 0,
                audioPathId, audioPathValue, 0, null, 0, null, 0, null,
                __ID_createTime, entity.createTime,
                __ID_updateTime, entity.updateTime,
                __ID_finishTime, entity.finishTime,
                __ID_status, entity.status,
                __ID_progress, entity.progress,
                __ID_totalTsCnt, entity.totalTsCnt,
                0, 0, 0, 0);
        // Keeps the same layout as the previous call: three long-sized values, then three
        // int-sized values.
        long totalSizeValue = entity.totalSize;
        long currentSizeValue = entity.currentSize;
        long speedValue = entity.speed;
        int currentTsCntValue = entity.currentTsCnt;
        int failedTsIndexValue = entity.failedTsIndex;
        int failedCntValue = entity.failedCnt;
        collect313311(cursor, 0L, 0,
                0, null, 0, null, 0, null, 0, null,
                __ID_totalSize, totalSizeValue,
                __ID_currentSize, currentSizeValue,
                __ID_speed, speedValue,
                __ID_currentTsCnt, currentTsCntValue,
                __ID_failedTsIndex, failedTsIndexValue,
                __ID_failedCnt, failedCntValue,
                0, 0, 0, 0);
        long remainingTimeValue = entity.remainingTime;
        long expireValue = entity.expire;
        // fileType is an int field but is widened to long so it can fill the third long slot of
        // this call.
        long fileTypeValue = entity.fileType;
        int parseTypeValue = entity.parseType;
        int hdVideoTypeValue = entity.hdVideoType;
        // isPlayed fills the last int slot as 1 or 0, so a stored true reads as 1.
        int isPlayedValue = entity.isPlayed ? 1 : 0;
        collect313311(cursor, 0L, 0,
                0, null, 0, null, 0, null, 0, null,
                __ID_remainingTime, remainingTimeValue,
                __ID_expire, expireValue,
                __ID_fileType, fileTypeValue,
                __ID_parseType, parseTypeValue,
                __ID_hdVideoType, hdVideoTypeValue,
                __ID_isPlayed, isPlayedValue,
                0, 0, 0, 0);
        // The last call takes only four long pairs, so the remaining booleans are stored as 1 or 0
        // in long form.
        long isM3u8Value = entity.isM3u8 ? 1 : 0;
        long isEncryptedValue = entity.isEncrypted ? 1 : 0;
        long addNewDownloadTaskValue = entity.addNewDownloadTask ? 1 : 0;
        long isVideoValue = entity.isVideo ? 1 : 0;
        // Flag 2 completes the record. Passing entity.id as the key updates the existing record,
        // and 0 makes ObjectBox assign a new id. The returned id is stored in the entity straight
        // away, so a later put of the same object updates that record instead of adding a copy.
        entity.id = collect004000(cursor, entity.id, 2,
                __ID_isM3u8, isM3u8Value,
                __ID_isEncrypted, isEncryptedValue,
                __ID_addNewDownloadTask, addNewDownloadTaskValue,
                __ID_isVideo, isVideoValue);

        // Returns the same value just stored in entity.id.
        return entity.id;
    }

    /**
     * Returns a fresh VideoInfoCursor for each request, built on the transaction and native handle
     * the store passes in.
     */
    public static final class CursorFactory implements io.objectbox.internal.CursorFactory<VideoInfo> {
        @Override
        public Cursor<VideoInfo> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new VideoInfoCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
