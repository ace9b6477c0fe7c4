/*
 * Robolectric test that a progress cache created while both the database instance and the
 * application are null still writes and reads through the database once the application is set
 * afterwards.
 */
package player.cache;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.media.util.DefaultOptions;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LruProgressCacheTest {

    /** A cache built before the app context exists (as in a static block) still reaches the database. */
    @Test
    public void cacheBuiltBeforeAppContextUsesDatabase() {
        ProgressDatabase.instance = null;
        DefaultOptions.application = null;
        LruProgressCache cache = new LruProgressCache();
        DefaultOptions.setApplication(RuntimeEnvironment.getApplication());

        cache.database().setPosition("http://host/v.mp4", 4200);
        // Emptying the static memory cache leaves the database write as the only source the 4200
        // read can come from.
        LruProgressCache.memoryCache.evictAll();
        assertEquals(4200, cache.getPosition("http://host/v.mp4"));
    }
}
