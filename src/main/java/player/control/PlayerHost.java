/*
 * Empty interface that marks a type without requiring any methods.
 */
package player.control;

public interface PlayerHost {
}
