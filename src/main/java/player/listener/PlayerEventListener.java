package player.listener;

import player.engine.core.Player;

/**
 * One method for all events, told apart by tag and code.
 */
public interface PlayerEventListener {
    void onEvent(Player player, String TAG, int code, boolean isDone);
}
