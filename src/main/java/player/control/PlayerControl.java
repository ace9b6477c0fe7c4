/*
 * Base playback contract that ScreenControl and FullPlayerControl build on.
 */
package player.control;

public interface PlayerControl {
    void start();

    void pause();

    void release();

    void seekTo(long position);

    long getCurrentPosition();

    long getDuration();

    int getBufferedPercentage();

    boolean isPlaying();

    int[] getVideoSize();
}
