/*
 * Exposes a single on/off state through isToggled.
 */
package app.holder;

public interface Toggleable {

    boolean isToggled();
}
