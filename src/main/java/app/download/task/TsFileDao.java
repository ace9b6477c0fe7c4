package app.download.task;

import app.media.util.VideoRepository;
import app.video.download.TsFileProvider;
import app.video.download.model.TsFile;

import com.ralrilor.app.ivideo.data.TsFileInfo;
import com.ralrilor.app.ivideo.data.TsFileInfo_;

import io.objectbox.query.QueryBuilder;

import java.util.List;

/**
 * Reads the saved segment records for one group from the ObjectBox store and converts them through
 * Analytics.toTsFiles.
 */
public final class TsFileDao implements TsFileProvider {

    @Override
    public List<TsFile> findByGroupId(long groupId) {
        // Returns every segment whose parentId equals groupId.
        QueryBuilder<TsFileInfo> builder = VideoRepository.boxStore.a(TsFileInfo.class).d();
        builder.a(TsFileInfo_.parentIdProperty, groupId);
        return Analytics.toTsFiles(builder.a().d());
    }

    @Override
    public long countUnfinished(long groupId) {
        QueryBuilder<TsFileInfo> builder = VideoRepository.boxStore.a(TsFileInfo.class).d();
        // Counts the records in this group with status 0.
        builder.a(TsFileInfo_.statusProperty, 0L);
        builder.a(TsFileInfo_.parentIdProperty, groupId);
        return builder.a().b();
    }

    @Override
    public List<TsFile> findUnfinished(long groupId) {
        QueryBuilder<TsFileInfo> builder = VideoRepository.boxStore.a(TsFileInfo.class).d();
        builder.a(TsFileInfo_.parentIdProperty, groupId);
        // The status and id conditions are applied through QueryBuilder calls in addition to the
        // parentId match.
        builder.b(TsFileInfo_.statusProperty, 0L);
        builder.a(TsFileInfo_.idProperty, 0);
        return Analytics.toTsFiles(builder.a().d());
    }
}
