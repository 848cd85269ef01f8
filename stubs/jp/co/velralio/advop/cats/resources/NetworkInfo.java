/*
 * Stand-in for the device controller's client library: the controller's network information,
 * built from the HashMap that arrives in extra RESOURCE_OBJECT.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;

public class NetworkInfo {
    public static final String[] KEYS = {
            "recv_event", "ipv4_enable", "ipv4_addr", "mac_addr", "host_name", "domain_name" };
    private final HashMap<String, String> mMap;

    public NetworkInfo(HashMap<String, String> map) {
        mMap = map;
    }

    private int getInt(String key) {
        String value = mMap.get(key);
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    public int getRecvEvent() {
        return getInt("recv_event");
    }

    public int getIpv4Enable() {
        return getInt("ipv4_enable");
    }

    public String getIpv4Addr() {
        return mMap.get("ipv4_addr");
    }

    public String getMacAddr() {
        return mMap.get("mac_addr");
    }

    public String getHostName() {
        return mMap.get("host_name");
    }

    public String getDomainName() {
        return mMap.get("domain_name");
    }
}
