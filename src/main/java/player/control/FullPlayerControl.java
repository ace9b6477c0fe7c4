/*
 * Adds no members, so an implementer needs only the PlayerControl playback methods.
 */
package player.control;

public interface FullPlayerControl extends PlayerControl {
}
