/*
 * Marker type with no methods; the shown code casts instances to ConnectListener.
 */
package app.wifidirect;

public interface TransferCallback {
}
