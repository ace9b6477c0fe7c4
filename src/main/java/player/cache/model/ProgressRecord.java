/*
 * One progress row: its table id and its parsed playback position.
 */
package player.cache.model;

public class ProgressRecord {
    public int rowId;
    public long position;
}
