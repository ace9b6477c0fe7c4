/*
 * SegmentStore built on ObjectBox over TsFileInfo rows, where a row belongs to a group through
 * parentIdProperty. Each call builds a new query from VideoRepository.boxStore, and list results
 * are converted by Analytics.toTsFiles.
 */
package app.download.task;

import app.media.util.VideoRepository;
import app.video.download.SegmentStore;
import app.video.download.model.SegmentTask;

import com.ralrilor.app.ivideo.data.TsFileInfo;
import com.ralrilor.app.ivideo.data.TsFileInfo_;

import io.objectbox.query.QueryBuilder;

import java.util.List;

public final class TsFileDao implements SegmentStore {

    @Override
    public List<SegmentTask> findByGroupId(long groupId) {
        QueryBuilder<TsFileInfo> builder = VideoRepository.boxStore.boxFor(TsFileInfo.class).query();
        builder.equal(TsFileInfo_.parentIdProperty, groupId);
        // Returns every row of the group whatever its status, in no set order.
        return Analytics.toTsFiles(builder.build().find());
    }

    @Override
    public long countFinished(long groupId) {
        QueryBuilder<TsFileInfo> builder = VideoRepository.boxStore.boxFor(TsFileInfo.class).query();
        // Counts only the rows of the group whose status is exactly 0.
        builder.equal(TsFileInfo_.statusProperty, 0L);
        builder.equal(TsFileInfo_.parentIdProperty, groupId);
        return builder.build().count();
    }

    @Override
    public List<SegmentTask> findUnfinished(long groupId) {
        QueryBuilder<TsFileInfo> builder = VideoRepository.boxStore.boxFor(TsFileInfo.class).query();
        builder.equal(TsFileInfo_.parentIdProperty, groupId);
        // The complement of countFinished: rows with any status other than 0, sorted by id in
        // ascending order (flag 0).
        builder.notEqual(TsFileInfo_.statusProperty, 0L);
        builder.order(TsFileInfo_.idProperty, 0);
        return Analytics.toTsFiles(builder.build().find());
    }
}
