package app.overlay.drag;

/**
 * Declares no methods; it only tags implementing types.
 */
public interface MarkerTag {

}
