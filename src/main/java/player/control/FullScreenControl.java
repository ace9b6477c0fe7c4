/*
 * Extends ScreenControl with full-screen entry and exit, reload, speed and scale-type methods.
 */
package player.control;

public interface FullScreenControl extends ScreenControl {
    void enterFullScreen();


    void exitFullScreen();


    boolean isFullScreen();

    void reload(int mode);

    float getSpeed();

    void setScaleType(int scaleType);
}
