/*
 * Factory whose createPlayer returns a new IjkVideoPlayer on every call.
 */
package app.player.ijk;

import app.player.base.BasePlayer;
import app.player.base.PlayerFactory;

/**
 * IJK IMediaPlayer 工厂类
 */
public class IjkPlayerFactory extends PlayerFactory {

    public static IjkPlayerFactory newInstance() {
        return new IjkPlayerFactory();
    }

    @Override
    public BasePlayer createPlayer() {
        return new IjkVideoPlayer();
    }
}
