/*
 * Subclasses supply the concrete BasePlayer type P through createPlayer.
 */
package app.player.base;

/**
 * 创建播放器内核
 */
public abstract class PlayerFactory<P extends BasePlayer> {
    public abstract P createPlayer();
}
