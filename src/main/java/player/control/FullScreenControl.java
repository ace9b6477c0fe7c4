package player.control;

/**
 * Full-screen switching on top of the screen mode setting.
 */
public interface FullScreenControl extends ScreenControl {
    void enterFullScreen();


    void exitFullScreen();


    boolean isFullScreen();
}
