package wifi.p2p.service;

import java.util.HashMap;

/**
 * Advertises this device as a receiver.
 */
public interface ServiceAdvertiser {
    /**
     * name and type make up the DNS-SD service; txtRecords become its TXT record.
     */
    void advertise(android.content.Context context, String name, String type, HashMap<String, String> txtRecords);
}
