/*
 * Robolectric test of TsFileDao's queries over TsFileInfo segments in VideoRepository's ObjectBox
 * store. Rows are written straight through the box, then read through the DAO by parent id: all
 * rows, the count of finished ones, and the unfinished ones as SegmentTask.
 */
package app.download.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.media.util.TestStore;
import app.media.util.VideoRepository;
import app.video.download.model.SegmentTask;

import com.ralrilor.app.ivideo.data.TsFileInfo;

import io.objectbox.Box;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TsFileDaoTest {

    @Before
    public void setUp() {
        VideoRepository.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TestStore.close();
    }

    private static TsFileInfo segment(long parentId, int status, String fileName) {
        TsFileInfo info = new TsFileInfo();
        info.parentId = parentId;
        info.status = status;
        info.fileName = fileName;
        info.type = 2;
        return info;
    }

    @Test
    public void segmentsArePutFoundQueriedAndRemoved() {
        List<TsFileInfo> infos = new ArrayList<>();
        infos.add(segment(7, 1, "a.ts"));
        infos.add(segment(7, 0, "b.ts"));
        infos.add(segment(7, 1, "c.ts"));
        infos.add(segment(8, 1, "other.ts"));
        Box<TsFileInfo> box = VideoRepository.boxStore.boxFor(TsFileInfo.class);
        // put(list) assigns ids in list order, which the next assert checks and the order check on
        // pending relies on.
        box.put(infos);
        assertTrue(infos.get(0).id > 0 && infos.get(2).id > infos.get(0).id);

        TsFileDao dao = new TsFileDao();
        assertEquals(3, dao.findByGroupId(7).size());
        // Of parent 7's rows only b.ts has status 0, and it is the one counted as finished; a.ts
        // and c.ts, with status 1, are the unfinished ones.
        assertEquals(1, dao.countFinished(7));
        List<SegmentTask> pending = dao.findUnfinished(7);
        assertEquals(2, pending.size());
        assertEquals("a.ts", pending.get(0).fileName);
        // Unfinished segments come back in id order, each SegmentTask carrying the stored id and
        // file name.
        assertEquals(infos.get(2).id, pending.get(1).id);

        // Removing parent 7's three rows must leave parent 8's row untouched.
        box.remove(infos.subList(0, 3));
        assertTrue(dao.findByGroupId(7).isEmpty());
        assertEquals(1, dao.findByGroupId(8).size());
    }
}
