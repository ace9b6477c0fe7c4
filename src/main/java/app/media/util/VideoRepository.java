/*
 * Wraps one static ObjectBox store and runs queries over two entity types: video records and
 * collect or history entries. init must run before any other method, since each one reads the
 * static store field directly. Video queries mostly filter on the status field, where the value 2
 * is treated as finished by hasVideo and its counterparts. Most lists come back newest first, by
 * creation time or by id.
 */
package app.media.util;

import android.content.Context;
import android.text.TextUtils;

import com.ralrilor.app.ivideo.data.CollectOrHistoryInfo;
import com.ralrilor.app.ivideo.data.CollectOrHistoryInfo_;
import com.ralrilor.app.ivideo.data.MyObjectBox;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.data.VideoInfo_;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.QueryBuilder;

import java.util.List;

public class VideoRepository {
    
    /**
     * Shared by every method; it stays null until init runs and is built once, because later init
     * calls find it already set.
     */
    public static BoxStore boxStore;
    
    public static void init(Context context){
        if (boxStore == null){
            boxStore = MyObjectBox.builder().androidContext(context).build();
        }
    }
    
    public static List<VideoInfo> getVideosInTypes(int taskType){
        QueryBuilder<VideoInfo> builder = boxStore.boxFor(VideoInfo.class).query();
        // Finished rows only, downloaded (fileType 0) and received (1-3) alike.
        builder.equal(VideoInfo_.status,taskType);
        builder.order(VideoInfo_.createTime,QueryBuilder.DESCENDING);
        return builder.build().find();
    }
    
    public static List<VideoInfo> getVideosByFlag(int flag) {
        QueryBuilder<VideoInfo> builder = boxStore.boxFor(VideoInfo.class).query();
        builder.equal(VideoInfo_.status,flag);
        // Same status filter as getVideosInTypes, but rows whose fileType is 3 are dropped; for
        // flag 2, a row with fileType 3 is left out and a row with fileType 0 is kept.
        builder.notEqual(VideoInfo_.fileType,3);
        builder.order(VideoInfo_.createTime,QueryBuilder.DESCENDING);
        return builder.build().find();
    }
    
    public static List<VideoInfo> getUnfinishedVideos() {
        QueryBuilder<VideoInfo> builder = boxStore.boxFor(VideoInfo.class).query();
        // Returns every row whose status is not 2, so all non-finished states come back in one
        // list.
        builder.notEqual(VideoInfo_.status,2);
        builder.order(VideoInfo_.createTime,QueryBuilder.DESCENDING);
        return builder.build().find();
    }
    
    public static long countVideos(int flag){
        QueryBuilder<VideoInfo> builder = boxStore.boxFor(VideoInfo.class).query();
        builder.equal(VideoInfo_.status,flag);
        return builder.build().count();
    }
    
    public static boolean hasVideo(boolean isFinish,String url,String safeId,String name) {
        // A null or empty safeId or name becomes the empty string, so it matches rows stored with
        // an empty value.
        if (TextUtils.isEmpty(safeId)){
            safeId = "";
        }
        if (TextUtils.isEmpty(name)){
            name = "";
        }
        Box<VideoInfo> videoInfoBox = boxStore.boxFor(VideoInfo.class);
        QueryBuilder<VideoInfo> builder = null;
        // Both branches match the same page URL, extension and resolution; they differ only in
        // status, which must be exactly 2 when isFinish is set and anything but 2 otherwise.
        if (isFinish){
            builder = videoInfoBox.query();
            builder.equal(VideoInfo_.pageUrl,url);
            builder.equal(VideoInfo_.status,2);
            builder.equal(VideoInfo_.extension, safeId);
            builder.equal(VideoInfo_.resolution,name);
        }else {
            builder = videoInfoBox.query();
            builder.equal(VideoInfo_.pageUrl,url);
            builder.equal(VideoInfo_.extension, safeId);
            builder.equal(VideoInfo_.resolution,name);
            builder.notEqual(VideoInfo_.status, 2);
        }
        return builder.build().count() > 0;
    }
    
    public static long putVideo(VideoInfo videoInfo){
        // put inserts when the id is 0 and updates otherwise, returning the stored id.
        return boxStore.boxFor(VideoInfo.class).put(videoInfo);
    }
    
    public static void deleteVideo(VideoInfo videoInfo){
        // An id of 0 means the object was never stored, so there is nothing to remove.
        if (videoInfo.id > 0)
        boxStore.boxFor(VideoInfo.class).remove(videoInfo.id);
    }
    
    public static VideoInfo getFinishedVideoByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        QueryBuilder<VideoInfo> builder = boxStore.boxFor(VideoInfo.class).query();
        builder.equal(VideoInfo_.pageUrl,url);
        builder.equal(VideoInfo_.status,2);
        // Unlike getVideoByUrl, this skips rows not flagged as video.
        builder.equal(VideoInfo_.isVideo,true);
        // findFirst gives null when nothing matches; with several matches only one is returned.
        return builder.build().findFirst();
    }
    
    public static VideoInfo getVideoById(long id) {
        // Box.get returns null when no row has this id.
        return boxStore.boxFor(VideoInfo.class).get(id);
    }
    
    public static VideoInfo getVideoByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        QueryBuilder<VideoInfo> builder = boxStore.boxFor(VideoInfo.class).query();
        builder.equal(VideoInfo_.pageUrl,url);
        builder.equal(VideoInfo_.status,2);
        return builder.build().findFirst();
    }
    
    public static CollectOrHistoryInfo getCollectByUrl(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) {
            return null;
        }
        QueryBuilder<CollectOrHistoryInfo> builder = boxStore.boxFor(CollectOrHistoryInfo.class).query();
        // Matches on page URL alone, so the entry comes back whatever its collect or history flags
        // are.
        builder.equal(CollectOrHistoryInfo_.pageUrl,pageUrl);
        return builder.build().findFirst();
    }
    
    public static void putCollect(CollectOrHistoryInfo collectOrHistoryInfo){
        // Collects and history share one entity type, and the isCollect and isHistory flags set on
        // it decide which list shows it.
        boxStore.boxFor(CollectOrHistoryInfo.class).put(collectOrHistoryInfo);
    }
    
    public static void deleteCollect(CollectOrHistoryInfo collectOrHistoryInfo){
        if (collectOrHistoryInfo.id > 0){
            boxStore.boxFor(CollectOrHistoryInfo.class).remove(collectOrHistoryInfo.id);
        }
    }
    
    public static List<CollectOrHistoryInfo> getCollectList() {
        QueryBuilder<CollectOrHistoryInfo> builder = boxStore.boxFor(CollectOrHistoryInfo.class).query();
        builder.equal(CollectOrHistoryInfo_.isCollect,true);
        // Ids grow with each insert, so descending id puts the most recently added entries first.
        builder.order(CollectOrHistoryInfo_.id,QueryBuilder.DESCENDING);
        return builder.build().find();
    }

    public static List<CollectOrHistoryInfo> getCollectListNotPreview() {
        QueryBuilder<CollectOrHistoryInfo> builder = boxStore.boxFor(CollectOrHistoryInfo.class).query();
        builder.equal(CollectOrHistoryInfo_.isCollect,true);
        builder.equal(CollectOrHistoryInfo_.isPreView,false);
        // No ordering is set here, so callers cannot rely on the order of this list.
        return builder.build().find();
    }
    
    public static List<CollectOrHistoryInfo> getHistoryList() {
        QueryBuilder<CollectOrHistoryInfo> builder = boxStore.boxFor(CollectOrHistoryInfo.class).query();
        builder.equal(CollectOrHistoryInfo_.isHistory,true);
        builder.order(CollectOrHistoryInfo_.id,QueryBuilder.DESCENDING);
        return builder.build().find();
    }
}
