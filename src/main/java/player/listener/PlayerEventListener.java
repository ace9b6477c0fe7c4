/*
 * Single callback that reports a BasePlayer event with a tag, a code and a done flag.
 */
package player.listener;

import app.player.base.BasePlayer;

public interface PlayerEventListener {
    void onEvent(BasePlayer player, String TAG, int code, boolean isDone);
}
