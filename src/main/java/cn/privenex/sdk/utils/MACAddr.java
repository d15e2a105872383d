/*
 * Finds the first network interface named wlan0 that has a hardware address and formats that
 * address. Every failure gives "".
 */
package cn.privenex.sdk.utils;

import java.net.NetworkInterface;
import java.util.Collections;

public class MACAddr {
    /**
     * wlan0 的 MAC 地址，取不到时为 ""
     */
    public static String getWifiMACAddress() {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = intf.getHardwareAddress();
                // Interfaces without a readable hardware address are passed over even if named
                // wlan0.
                if ("wlan0".equals(intf.getName()) && mac != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        // Each byte becomes two lowercase hex digits, with a colon between bytes.
                        // Example: bytes 0x02 and 0x1A give "02:1a".
                        sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
