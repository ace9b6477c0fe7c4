package app.overlay.drag;

/**
 * Told when the floating window is tapped.
 */
public interface MarkerTag {
    void onFloatViewClick();
}
