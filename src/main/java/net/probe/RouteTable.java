/*
 * Collects included and excluded networks and works out the CIDR blocks that cover the included
 * networks minus the excluded ones. Each route stores its network as a BigInteger with the host
 * bits cleared, so containment becomes a comparison of shifted values. cut halves a block
 * recursively until no piece contains an excluded network.
 */
package net.probe;

import net.CidrAddress;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

/** Networks to route through the tunnel (included) or around it (excluded). */
public class RouteTable {

    public final Vector<Route> elements = new Vector<>();

    public Vector<Route> getRoutes(boolean included) {
        Vector<Route> routes = new Vector<>();
        for (Route route : elements) {
            if (route.included == included) {
                routes.add(route);
            }
        }
        return routes;
    }

    /** The included networks with every excluded network cut out of them, as CIDR blocks. */
    public Vector<Route> getRoutesToAdd() {
        Vector<Route> excluded = getRoutes(false);
        Vector<Route> routes = new Vector<>();
        for (Route route : getRoutes(true)) {
            cut(route, excluded, routes);
        }
        return routes;
    }

    private static void cut(Route route, Vector<Route> excluded, Vector<Route> routes) {
        for (Route exclude : excluded) {
            // An included block that lies wholly inside an excluded one adds nothing.
            if (exclude.contains(route)) {
                return;
            }
        }
        for (Route exclude : excluded) {
            if (route.contains(exclude)) {
                int bits = route.bits() - route.prefixLength - 1;
                cut(new Route(route.network, route.prefixLength + 1, route.ipv6, true), excluded, routes);
                cut(new Route(route.network.setBit(bits), route.prefixLength + 1, route.ipv6, true), excluded, routes);
                return;
            }
        }
        routes.add(route);
    }

    public static class Route {
        public final BigInteger network;
        public final int prefixLength;
        public final boolean ipv6;
        public final boolean included;

        public Route(CidrAddress address, boolean included) {
            this(new BigInteger(1, address.address.getAddress()), address.prefixLength,
                    address.address.getAddress().length == 16, included);
        }

        private Route(BigInteger address, int prefixLength, boolean ipv6, boolean included) {
            int hostBits = (ipv6 ? 128 : 32) - prefixLength;
            this.network = address.shiftRight(hostBits).shiftLeft(hostBits);
            this.prefixLength = prefixLength;
            this.ipv6 = ipv6;
            this.included = included;
        }

        private int bits() {
            return ipv6 ? 128 : 32;
        }

        /** Whether the other network lies wholly inside this one. */
        public boolean contains(Route other) {
            int hostBits = bits() - prefixLength;
            // A network never contains one of the other address family.
            return ipv6 == other.ipv6 && prefixLength <= other.prefixLength
                    && other.network.shiftRight(hostBits).equals(network.shiftRight(hostBits));
        }

        public InetAddress getAddress() {
            // toByteArray may add a leading sign byte or drop leading zero bytes. Copying the low
            // bytes right-aligned into a 4- or 16-byte array gives the exact address length.
            byte[] raw = network.toByteArray();
            byte[] bytes = new byte[bits() / 8];
            int length = Math.min(raw.length, bytes.length);
            System.arraycopy(raw, raw.length - length, bytes, bytes.length - length, length);
            try {
                return InetAddress.getByAddress(bytes);
            } catch (UnknownHostException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String toString() {
            return getAddress().getHostAddress() + "/" + prefixLength;
        }
    }
}
