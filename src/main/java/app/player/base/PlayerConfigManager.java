/*
 * Lazily created singleton that holds one PlayerConfig. Edits go through a builder: getBuilder
 * makes one from the current config, and apply writes it back.
 */
package app.player.base;

import player.config.MediaItem;
import player.config.PlayerConfig;

import java.util.List;

/**
 * 全局的播放器配置，包着一个 PlayerConfig
 */
public class PlayerConfigManager {
    public static PlayerConfigManager instance;
    public final PlayerConfig config = new PlayerConfig(new PlayerConfig.Builder());
    public boolean debug;
    public List<MediaItem> options;
    public boolean useMediaCodec;

    /**
     * synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized PlayerConfigManager getInstance() {
        if (instance == null) {
            instance = new PlayerConfigManager();
        }
        return instance;
    }

    public PlayerConfig.Builder getBuilder() {
        return config.toBuilder();
    }

    /**
     * options is set only here, so it stays null until the first apply and afterwards holds
     * config.items.
     */
    public void apply(PlayerConfig.Builder builder) {
        config.applyBuilder(builder);
        options = config.items;
    }
}
