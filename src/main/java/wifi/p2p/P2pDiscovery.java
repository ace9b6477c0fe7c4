/*
 * Holds Wi-Fi Direct service settings (name, type and TXT records) built by Builder, plus a
 * controller and a service advertiser assigned outside the constructor. disconnect unregisters the
 * connector's broadcast receiver, removes its P2P group and clears TransferPaths.selectedPath.
 * prepare only drops the receiver. stopAdvertising removes the local service and the group, then
 * stops the advertiser. On build, Builder makes sure a "saveFileName" TXT record exists,
 * generating one and storing it in TransferPaths.pendingPath.
 */
package wifi.p2p;

import android.content.Context;
import android.text.TextUtils;

import app.transfer.paths.TransferPaths;
import app.wifidirect.ClearGroupsListener;
import app.wifidirect.P2pConnectionBase;
import app.wifidirect.WifiP2pConnector;

import app.data.loader.DataLoader;

import wifi.p2p.service.LocalServiceAdvertiser;
import wifi.p2p.service.ServiceAdvertiser;
import wifi.p2p.service.ServiceGroupRemoveListener;

import java.util.HashMap;

public class P2pDiscovery {

    public Context context;
    public String serviceName;
    public String serviceType;
    public HashMap<String, String> txtRecords;
    public P2pConnectionBase controller;
    public ServiceAdvertiser serviceAdvertiser;

    /**
     * controller and serviceAdvertiser are not set here, so disconnect and stopAdvertising do
     * nothing until they are assigned.
     */
    private P2pDiscovery(Builder builder) {
        serviceName  = builder.serviceName;
        serviceType = builder.serviceType;
        txtRecords  = builder.txtRecords;
        context  = builder.context;
    }

    public void disconnect() {
        if (controller != null) {
            // Assumes controller is a WifiP2pConnector; any other implementation throws
            // ClassCastException.
            WifiP2pConnector connector = (WifiP2pConnector) controller;
            if (connector.receiver != null) {
                connector.context.unregisterReceiver(connector.receiver);
                connector.receiver = null;
            }
            if (connector.manager != null && connector.channel != null) {
                connector.manager.removeGroup(connector.channel, new ClearGroupsListener(connector));
            }
            // With selectedPath cleared, a SendTask reaching its next file posts NoHostRunnable
            // and stops.
            TransferPaths.selectedPath = null;
        }
    }

    /**
     * Drops the receiver of an earlier scan, so each scan registers it only once.
     */
    public void prepare() {
        // Requires controller to be assigned and to be a WifiP2pConnector, since there is no null
        // check here.
        WifiP2pConnector connector = (WifiP2pConnector) controller;
        if (connector.receiver != null) {
            connector.context.unregisterReceiver(connector.receiver);
            connector.receiver = null;
        }
    }

    public void stopAdvertising() {
        if(serviceAdvertiser != null) {
            LocalServiceAdvertiser advertiser = (LocalServiceAdvertiser) serviceAdvertiser;
            if (advertiser.manager != null) {
                // A null listener means the removal result is ignored.
                advertiser.manager.removeLocalService(advertiser.channel, advertiser.serviceInfo, null);
            }
            if (advertiser.manager != null && advertiser.channel != null) {
                advertiser.manager.removeGroup(advertiser.channel, new ServiceGroupRemoveListener(advertiser));
            }
            // stop runs even when manager is null.
            advertiser.stop();
        }
    }

    public static class Builder {
        public Context context;
        public String serviceName = "ifun";
        public String serviceType = "_ipp._tcp";
        public HashMap<String, String> txtRecords = new HashMap<>();

        public Builder(Context context) {
            // Stores the application context rather than the context passed in.
            this.context = context.getApplicationContext();
        }

        public P2pDiscovery build() {
            //如果当前没有记录将要保存的文件的名称，临时生成一个
            if(TextUtils.isEmpty(txtRecords.get("saveFileName"))){
                String pendingPath = "ifun_" + DataLoader.generateName(5);
                // SendTask later copies this value into each FileInfo's senderName.
                TransferPaths.pendingPath = pendingPath;
                txtRecords.put("saveFileName", pendingPath);
            }
            return new P2pDiscovery(this);
        }
    }
}
