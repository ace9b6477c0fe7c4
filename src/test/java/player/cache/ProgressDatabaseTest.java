/*
 * Robolectric test that the progress database keeps one position per URL. A second write to the
 * same URL replaces the first, another URL is unaffected, and a URL never written reads as 0.
 */
package player.cache;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressDatabaseTest {

    @Test
    public void keepsOnePositionPerUrlAndUpdatesIt() {
        ProgressDatabase db = new ProgressDatabase(RuntimeEnvironment.getApplication());
        db.setPosition("http://127.0.0.1/a.mp4", 1500L);
        db.setPosition("http://127.0.0.1/b.mp4", 42L);
        db.setPosition("http://127.0.0.1/a.mp4", 3000L);

        assertEquals(3000L, db.getPosition("http://127.0.0.1/a.mp4"));
        assertEquals(42L, db.getPosition("http://127.0.0.1/b.mp4"));
        assertEquals(0L, db.getPosition("http://127.0.0.1/unknown.mp4"));
    }
}
