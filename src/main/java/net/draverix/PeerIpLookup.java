/*
 * Finds the addresses of peers on the Wi-Fi Direct subnet by reading the kernel ARP table and
 * keeping rows whose IP starts with TransferPaths.p2pSubnetPrefix. getPeerIps first calls
 * getHostIp to learn this device's own address on that subnet, so it can leave itself out of the
 * result. getHostIp walks the network interfaces and returns the first non-IPv6 address with that
 * prefix, or null.
 */
package net.draverix;

import android.text.TextUtils;

import app.transfer.paths.TransferPaths;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class PeerIpLookup {

    public final List<String> getPeerIps(){
        List<String> ips = new ArrayList<>();
        String line;
        String hostIp = getHostIp();
        try {
            // Runs cat as a separate process and reads its output line by line, one ARP row per
            // line, until the stream ends.
            Process process = Runtime.getRuntime().exec("cat /proc/net/arp");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((line = bufferedReader.readLine()) != null) {
                // Skips the header row, which contains "IP", and any row that carries the all-zero
                // hardware address.
                if(line.contains("00:00:00:00:00:00") || line.contains("IP")) {
                    continue;
                }
                // Only rows naming a p2p interface are used; the first whitespace-separated column
                // of such a row is its IP address.
                if(line.contains("p2p")){
                    String[] splitted = line.split("\\s+");
                    String ip = splitted[0];// ip
                    // When hostIp is null, equals is always false, so no row is left out as this
                    // device's own address.
                    if(ip.startsWith(TransferPaths.p2pSubnetPrefix) && !ip.equals(hostIp)){
                        ips.add(splitted[0]);
                    }
                }
            }
            for(String ip : ips){
                String temp = "result ip = " + ip;
            }
            // An empty list means no peer matched; an IOException falls through to return null, so
            // callers must handle both cases.
            return ips;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public final String getHostIp(){
        String localIp = null;
        try{
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()){
                NetworkInterface ni = nis.nextElement();
                Enumeration<InetAddress> addrs = ni.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress inetAddress = addrs.nextElement();
                    // 只取 192.168.49. 网段的非 IPv6 地址
                    if (!(inetAddress instanceof Inet6Address)) {
                        String hostAddress = inetAddress.getHostAddress();
                        // Only IPv4 addresses with the P2P prefix qualify, and the method returns
                        // on the first one, so interface enumeration order decides which wins when
                        // several match.
                        if(!TextUtils.isEmpty(hostAddress) && hostAddress.startsWith(TransferPaths.p2pSubnetPrefix)){
                            localIp = inetAddress.getHostAddress();
                            // The first match is taken.
                            return localIp;
                        }
                    }
                }
            }
        }catch (SocketException e){
            // After a SocketException, localIp is still null and is returned as such.
            e.printStackTrace();
        }
        String temp = "hostIp="+localIp;
        return localIp;
    }
}
