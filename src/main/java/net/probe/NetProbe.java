package net.probe;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/** Picks the tun interface's network and the local ports that the tunnel uses. */
public class NetProbe {

    /** Private /24 subnets for the tun interface, the first one unused locally is taken. */
    private static final String[] SUBNETS = {"10.0.0", "172.16.0", "192.168.0", "169.254.1"};

    public static class Endpoint {
        public String address;
        public int prefixLength;
        public String network;
        public String router;
    }

    /**
     * Address .1 and router .2 in the first free subnet; null when all four are in use.
     */
    public static Endpoint selectEndpoint() {
        for (String subnet : SUBNETS) {
            if (!inUse(subnet)) {
                Endpoint endpoint = new Endpoint();
                endpoint.address = subnet + ".1";
                endpoint.prefixLength = 24;
                endpoint.network = subnet + ".0";
                endpoint.router = subnet + ".2";
                return endpoint;
            }
        }
        return null;
    }

    private static boolean inUse(String subnet) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InterfaceAddress address : networkInterface.getInterfaceAddresses()) {
                    // The trailing dot keeps "169.254.1" from matching an address such as
                    // 169.254.10.5.
                    if (address.getAddress().getHostAddress().startsWith(subnet + ".")) {
                        return true;
                    }
                }
            }
        } catch (SocketException e) {
            // If the interfaces can't be listed, every subnet counts as free and the first is
            // taken.
            return false;
        }
        return false;
    }

    /** The first of {@code count} ports from {@code first} that a local socket can bind, else -1. */
    public static int findOpenPort(int first, int count) {
        for (int port = first; port < first + count; port++) {
            // The probe socket closes before the port is returned, so the caller must bind it
            // again. A count of zero or less gives -1.
            try (DatagramSocket socket = new DatagramSocket(port)) {
                return port;
            } catch (IOException ignored) {
            }
        }
        return -1;
    }
}
