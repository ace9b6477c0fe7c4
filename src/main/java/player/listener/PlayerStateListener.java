/*
 * Receives player state changes and integer progress updates.
 */
package player.listener;

public interface PlayerStateListener {
    void onStateChanged(int state);
    void onProgressChanged(int position);
}
