package app.video.download;

import app.video.download.model.SegmentTask;

import java.util.List;

/**
 * The stored segment records of HLS tasks (a task id is the records' group id).
 */
public interface SegmentStore {
    List<SegmentTask> findByGroupId(long groupId);

    /**
     * Records of the group whose position is 0.
     */
    long countFinished(long groupId);

    List<SegmentTask> findUnfinished(long groupId);
}
