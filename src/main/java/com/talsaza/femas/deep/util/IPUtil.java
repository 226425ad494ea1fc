/*
 * Finds the device's IPv4 address by scanning its network interfaces and their addresses.
 */
package com.talsaza.femas.deep.util;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class IPUtil {

    /** The IPv4 address of the first active, non-loopback interface; "" when there is none. */
    public static String getIPAddress(Context context) {
        try {
            // Interfaces are checked in the order the platform lists them. When several are up,
            // the first with an IPv4 address wins.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // A failure while listing interfaces, such as a SocketException, also ends here with an
        // empty string.
        return "";
    }
}
