package app.transfer.paths;

/**
 * Shared transfer state (peer host, this device's name) and the transfer settings. Tests point
 * the host at 127.0.0.1 and turn the subnet sweep off.
 */
public class TransferPaths {
    /** Host of the receiver for the TCP send; null = none. */
    public static String selectedPath;
    /** This device's name, sent as FileInfo.senderName. */
    public static String pendingPath;

    /**
     * TCP port the receiver binds; the system property ifun.transfer.port replaces the default
     * 10815.
     */
    public static int port = Integer.getInteger("ifun.transfer.port", 10815);
    /** When set, the sender uses this host instead of looking for the peer. */
    public static String hostOverride = System.getProperty("ifun.transfer.host");
    /** Address the receiver binds to; null = all interfaces. */
    public static String bindHost = System.getProperty("ifun.transfer.bind");
    /**
     * Wi-Fi Direct group addresses share this prefix.
     */
    public static String p2pSubnetPrefix = "192.168.49.";
    /**
     * On unless the property is exactly "false"; an absent or any other value keeps the sweep on.
     */
    public static boolean subnetSweep = !"false".equals(System.getProperty("ifun.transfer.sweep"));
    /** Folder for received files; null = DownloadConfig.downloadPath. */
    public static String receivePath;
}
