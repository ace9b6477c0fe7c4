package player.cache;

import android.text.TextUtils;
import android.util.LruCache;

import app.media.util.DefaultOptions;

/**
 * 内存缓存在前、数据库在后的播放进度存储
 */
public class LruProgressCache implements ProgressCache {
    /**
     * Shared by every instance because it is static. Keys are key.hashCode(), so two keys with the
     * same hash share one entry. Holds at most 100 entries before the least recently used is
     * evicted.
     */
    public static LruCache<Integer, Long> memoryCache = new LruCache<>(100);
    /**
     * Uses the process-wide database singleton, so all instances write to the same table. It is
     * looked up on first use, since a cache can be built before the app context exists.
     */
    public ProgressDatabase database() {
        return ProgressDatabase.getInstance(DefaultOptions.application);
    }

    @Override
    public void setPosition(String key, final long position) {
        // Null or empty keys are neither stored nor cleared.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // 进度为 0 时从内存缓存移除，并在后台写入数据库
        if (position == 0) {
            memoryCache.remove(key.hashCode());
            new RemoveProgressTask(this, key).start();
        } else {
            // The memory entry is set before the thread starts, so a getPosition call right
            // afterwards sees the new value even if the database write has not run yet.
            memoryCache.put(key.hashCode(), position);
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    database().setPosition(key, position);
                }
            }.start();
        }

    }

    @Override
    public long getPosition(String key) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }

        // On a miss, such as after eviction or for an earlier save, this falls back to the
        // database. That read is synchronous on the calling thread.
        Long position = LruProgressCache.memoryCache.get(key.hashCode());
        if (position == null) {
            return database().getPosition(key);
        }
        return position;
    }
}
