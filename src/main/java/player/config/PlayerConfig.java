/*
 * Holds player settings that are built through the nested Builder. The constructor and
 * applyBuilder copy each builder field into the config, and toBuilder copies them back. A config
 * can be changed by calling toBuilder, editing fields, and calling applyTo. Both copy paths give
 * progressDatabase a new LruProgressCache when the builder has none, while progressCache is taken
 * exactly as given.
 */
package player.config;

import player.cache.LruProgressCache;
import player.cache.ProgressCache;

import java.util.List;

/**
 * description: 全局配置<br>.
 */
public class PlayerConfig {
    public boolean loop;
    public boolean autoStart;
    public int bufferSize;
    public boolean mute;
    public boolean fullScreen;
    public boolean controlsVisible;
    public int seekStep;
    public int timeout;
    public boolean landscape;
    public int width;
    public int height;
    public List<MediaItem> items;
    public boolean preload;
    public boolean retry;
    public ProgressCache progressCache;
    public ProgressCache progressDatabase;

    /**
     * Every field is copied from the builder. If no progress store was given, a new
     * LruProgressCache is used.
     */
    public PlayerConfig(Builder builder) {
        loop = Builder.getLoop(builder);;
        autoStart = Builder.getAutoStart(builder);
        bufferSize = Builder.getBufferSize(builder);
        mute = Builder.getMute(builder);
        fullScreen = Builder.getFullScreen(builder);
        controlsVisible = Builder.getControlsVisible(builder);
        // progressCache is copied as-is and can stay null; only progressDatabase receives the
        // LruProgressCache default below.
        progressCache = Builder.getProgressCache(builder);
        landscape = Builder.getLandscape(builder);
        timeout = Builder.getTimeout(builder);
        seekStep = Builder.getSeekStep(builder);

        preload = Builder.getPreload(builder);
        retry = Builder.getRetry(builder);
        // Every LruProgressCache shares the static memoryCache and the database singleton, so a
        // new default reads and writes the same stored positions as any other instance.
        progressDatabase = builder.progressDatabase == null ? new LruProgressCache(): builder.progressDatabase;

        items = Builder.getItems(builder);

        width = Builder.getWidth(builder);
         height = Builder.getHeight(builder);
    }


    /**
     * Does the same copy as the constructor but reads the builder fields directly; it is reached
     * through Builder.applyTo to reconfigure an existing config. A null builder.progressDatabase
     * again yields a new default, and progressCache may become null.
     */
    public final void applyBuilder(Builder builder) {
        loop = builder.loop;
        autoStart = builder.autoStart;
        bufferSize = builder.bufferSize;
        mute = builder.mute;
        fullScreen = builder.fullScreen;
        controlsVisible = builder.controlsVisible;
        progressCache = builder.progressCache;
        landscape = builder.landscape;
        timeout = builder.timeout;
        seekStep = builder.seekStep;
        preload = builder.preload;
         retry = builder.retry;
         progressDatabase = builder.progressDatabase == null ? new LruProgressCache(): builder.progressDatabase;

         // The list reference is shared, not copied, so later changes to the list show in both the
         // builder and the config.
         items = builder.items;

         width = builder.width;
         height = builder.height;
    }




    /**
     * Copies every field back, so applyTo on an edited builder keeps the settings that were not
     * touched. progressDatabase is already non-null here, so the round trip reuses it instead of
     * creating a new default.
     */
    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.loop = loop;
        builder.autoStart = autoStart;
        builder.bufferSize = bufferSize;
        builder.mute = mute;
        builder.fullScreen = fullScreen;
        builder.controlsVisible = controlsVisible;
        builder.progressCache = progressCache;
        builder.landscape = landscape;
        builder.timeout = timeout;
        builder.seekStep = seekStep;
        builder.progressDatabase = progressDatabase;

        builder.preload = preload;
        builder.items = items;

        builder.width = width;
        builder.height = height;
        builder.retry = retry;
        return builder;
    }


    /**
     * Fields can be set through the chained setters or directly, since many fields have no setter.
     * The static getters are what the PlayerConfig constructor reads.
     */
    public static final class Builder {
        public int timeout;
        public int seekStep;
        public boolean landscape;
        public ProgressCache progressCache;
        public ProgressCache progressDatabase;
        public int bufferSize;
        public boolean loop;
        public boolean mute;
        /**
         * This is the only field that starts at a non-default value: controls count as visible
         * unless turned off.
         */
        public boolean controlsVisible = true;
        public boolean fullScreen;
        public boolean autoStart;
        public boolean preload;
        public List<MediaItem> items;
        public int width;
        public int height;
        public boolean retry;

        public Builder setSeekStep(int seekStep) {
            this.seekStep = seekStep;
            return this;
        }

        public Builder setProgressCache(ProgressCache progressCache) {
            this.progressCache = progressCache;
            return this;
        }

        public Builder setProgressDatabase(ProgressCache progressDatabase) {
            this.progressDatabase = progressDatabase;
            return this;
        }

        public Builder setItems(List<MediaItem> items) {
            this.items = items;
            return this;
        }

        public Builder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public Builder setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public Builder setLoop(boolean loop) {
            this.loop = loop;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setMute(boolean mute) {
            this.mute = mute;
            return this;
        }

        public void applyTo(PlayerConfig context) {
            context.applyBuilder(this);
        }

        public static boolean getLoop(Builder builder) {
            return builder.loop;
        }

        public static boolean getAutoStart(Builder builder) {
            return builder.autoStart;
        }

        public static boolean getPreload(Builder builder) {
            return builder.preload;
        }

        public static boolean getRetry(Builder builder) {
            return builder.retry;
        }

        public static List getItems(Builder builder) {
            return builder.items;
        }

        public static int getWidth(Builder builder) {
            return builder.width;
        }

        public static int getHeight(Builder builder) {
            return builder.height;
        }

        public static int getBufferSize(Builder builder) {
            return builder.bufferSize;
        }

        public static boolean getMute(Builder builder) {
            return builder.mute;
        }

        public static boolean getFullScreen(Builder builder) {
            return builder.fullScreen;
        }

        public static boolean getControlsVisible(Builder builder) {
            return builder.controlsVisible;
        }

        public static ProgressCache getProgressCache(Builder builder) {
            return builder.progressCache;
        }

        public static boolean getLandscape(Builder builder) {
            return builder.landscape;
        }

        public static int getTimeout(Builder builder) {
            return builder.timeout;
        }

        public static int getSeekStep(Builder builder) {
            return builder.seekStep;
        }
    }


}
