/*
 * Transfer callback tied to one WaitingFragment; startSendConnection installs it on the connector
 * before connecting.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import app.wifidirect.TransferCallback;

public class ConnectListener implements TransferCallback {

    public final WaitingFragment waitingFragment;

    public ConnectListener(WaitingFragment fragment) {
        this.waitingFragment = fragment;
    }
}
