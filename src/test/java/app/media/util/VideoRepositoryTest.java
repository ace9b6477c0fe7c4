/*
 * Exercises VideoRepository's storage of video rows and of collect and history rows under
 * Robolectric, with a fresh store for each test. setUp initialises the repository with the
 * application context, and tearDown passes the store to TestStore.close, so rows written by one
 * test never show up in the next. The video helper fills only the fields that the queries filter
 * and sort on. The tests check that put assigns ids and updates rows in place, that status 2 moves
 * a row from the unfinished queries to the finished ones, and that the isCollect and isHistory
 * flags keep collect and history rows apart.
 */
package app.media.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrilor.app.ivideo.data.CollectOrHistoryInfo;
import com.ralrilor.app.ivideo.data.VideoInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoRepositoryTest {

    @Before
    public void setUp() {
        // Each test depends on starting from an empty store, which the previous tearDown leaves by
        // deleting the store's files.
        VideoRepository.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TestStore.close();
    }

    /**
     * isVideo is always set to true so the round trip can check that the flag survives. pageUrl
     * may be null, as it is for the rows without a page.
     */
    private static VideoInfo video(String pageUrl, int status, int fileType, long createTime) {
        VideoInfo info = new VideoInfo();
        info.pageUrl = pageUrl;
        info.status = status;
        info.fileType = fileType;
        info.createTime = createTime;
        info.isVideo = true;
        return info;
    }

    @Test
    public void videoIsPutFoundQueriedAndRemoved() {
        VideoInfo info = video("https://example.com/v/1", 1, 0, 10);
        info.title = "First";
        // put writes the new id into info.id and also returns it; the next two asserts depend on
        // both.
        long id = VideoRepository.putVideo(info);
        assertTrue(id > 0);
        assertEquals(id, info.id);
        assertEquals(1, VideoRepository.getUnfinishedVideos().size());

        // A second put with the same id updates the stored row and does not add one: the returned
        // id is unchanged, and once status becomes 2 the unfinished list is empty.
        info.status = 2;
        assertEquals(id, VideoRepository.putVideo(info));
        VideoInfo found = VideoRepository.getVideoById(id);
        assertEquals("First", found.title);
        assertEquals(2, found.status);
        assertTrue(found.isVideo);
        // path was never set, so it comes back null after the round trip.
        assertNull(found.path);
        assertEquals(id, VideoRepository.getFinishedVideoByUrl("https://example.com/v/1").id);
        assertEquals(1, VideoRepository.countVideos(2));
        assertTrue(VideoRepository.getUnfinishedVideos().isEmpty());

        // Deleting through the fetched copy works because it carries the same id as the stored
        // row.
        VideoRepository.deleteVideo(found);
        assertNull(VideoRepository.getVideoById(id));
        assertEquals(0, VideoRepository.countVideos(2));
    }

    @Test
    public void finishedListHoldsOnlyFinishedRowsNewestFirst() {
        VideoInfo downloaded = video("https://example.com/v/2", 2, 0, 20);
        VideoInfo received = video(null, 2, 1, 30);
        VideoInfo receiving = video(null, 1, 1, 40);
        VideoRepository.putVideo(downloaded);
        VideoRepository.putVideo(received);
        VideoRepository.putVideo(receiving);

        // Only the two status-2 rows come back, newest createTime first: 30, then 20. The status-1
        // row with time 40 is left out even though it is the newest.
        List<VideoInfo> finished = VideoRepository.getVideosInTypes(2);
        assertEquals(2, finished.size());
        assertEquals(received.id, finished.get(0).id);
        assertEquals(downloaded.id, finished.get(1).id);
    }

    @Test
    public void collectAndHistoryArePutFoundQueriedAndRemoved() {
        CollectOrHistoryInfo collect = new CollectOrHistoryInfo();
        collect.pageUrl = "https://example.com/v/3";
        collect.title = "Liked";
        collect.isCollect = true;
        // Both kinds of row go through the same putCollect; only the isCollect and isHistory flags
        // decide which list a row appears in.
        VideoRepository.putCollect(collect);
        CollectOrHistoryInfo history = new CollectOrHistoryInfo();
        history.pageUrl = "https://example.com/v/4";
        history.isHistory = true;
        VideoRepository.putCollect(history);

        assertEquals("Liked", VideoRepository.getCollectByUrl("https://example.com/v/3").title);
        assertEquals(1, VideoRepository.getCollectList().size());
        assertEquals(history.id, VideoRepository.getHistoryList().get(0).id);
        assertEquals(1, VideoRepository.getCollectListNotPreview().size());
        // Setting isPreView on the stored row and putting it again updates that row, so it drops
        // out of the not-preview list.
        collect.isPreView = true;
        VideoRepository.putCollect(collect);
        assertTrue(VideoRepository.getCollectListNotPreview().isEmpty());

        // Removing the collect row leaves the history row in place, as the last assert shows.
        VideoRepository.deleteCollect(collect);
        assertNull(VideoRepository.getCollectByUrl("https://example.com/v/3"));
        assertTrue(VideoRepository.getCollectList().isEmpty());
        assertEquals(1, VideoRepository.getHistoryList().size());
    }
}
