package player.cache;

/**
 * 保存播放进度
 */
public interface  ProgressCache {
    /**
     *
     * @param key 存储的 key
     * @param position 位置
     */
    void setPosition(String key, long position);


    /**
     * 获取播放进度
     * @param key 存储的 key
     * @return 播放进度
     */
    long getPosition(String key);
}
