/*
 * Listens for Wi-Fi state broadcasts and starts the waiting fragment's receive connection when
 * Wi-Fi reports enabled, but only once the fragment has set wifiConfirmed.
 */
package app.ui.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.ralrilor.app.ivideo.ui.fragment.WaitingFragment;

public class WifiStateReceiver extends BroadcastReceiver {
    public final WaitingFragment fragment;

    public WifiStateReceiver(WaitingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 is the default when the extra is missing. It matches no WifiManager state, so such
        // broadcasts are ignored.
        final int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
        if (state == WifiManager.WIFI_STATE_ENABLED) {
            // Intermediate states such as enabling are ignored. Each ENABLED broadcast with the
            // flag set starts the connection again.
            if (fragment.wifiConfirmed) {
                fragment.startReceiveConnection();
            }
        }
    }
}
