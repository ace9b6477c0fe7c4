/*
 * Holds the listeners that connector callbacks report device and transfer events to.
 */
package app.wifidirect;

public abstract class P2pConnectionBase {


    public DeviceListener deviceListener;

    public TransferCallback transferCallback;

}
