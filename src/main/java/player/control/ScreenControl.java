/*
 * Adds a single screen-mode setter to the PlayerControl playback contract.
 */
package player.control;

public interface ScreenControl extends PlayerControl {
    void setScreenMode(int screenMode);
}
