/*
 * Tests for the routing and networking helpers: RouteTable.getRoutesToAdd, which subtracts
 * excluded networks from included ones; CidrAddress parsing of address literals;
 * NetProbe.findOpenPort; and TcpRelay, which carries a UDP datagram to a TCP DNS server and back.
 * The relay test runs a small loopback TCP server on its own thread and a UDP client that resends
 * until an answer arrives.
 */
package net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import net.probe.NetProbe;
import net.probe.RouteTable;
import net.probe.TcpRelay;

import com.belnono.tunnel.service.UDPService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetRulesTest {

    /**
     * Builds a route from an address literal and prefix length; the third CidrAddress argument is
     * 1 in every test here.
     */
    private static RouteTable.Route route(String address, int prefix, boolean included) {
        return new RouteTable.Route(new CidrAddress(address, prefix, 1), included);
    }

    @Test
    public void routesToAddCutAnExcludedHostOutOfTheDefaultRoute() {
        RouteTable table = new RouteTable();
        table.elements.add(route("0.0.0.0", 0, true));
        RouteTable.Route host = route("203.0.113.7", 32, false);
        table.elements.add(host);

        List<RouteTable.Route> routes = table.getRoutesToAdd();
        // Cutting one host out of /0 leaves one block for each prefix length 1 through 32: at each
        // level the half that does not hold the host stays whole, so there are 32 routes.
        assertEquals(32, routes.size());
        BigInteger covered = BigInteger.ZERO;
        for (RouteTable.Route route : routes) {
            assertFalse(route.toString(), route.contains(host));
            // A route of prefix p covers 2^(32 - p) addresses; the sum must be 2^32 - 1, every
            // IPv4 address but the host, and the check above shows no route holds the host.
            covered = covered.add(BigInteger.ONE.shiftLeft(32 - route.prefixLength));
        }
        assertEquals(BigInteger.ONE.shiftLeft(32).subtract(BigInteger.ONE), covered);
        assertTrue(routes.toString(), routes.toString().contains("203.0.113.6/32"));
    }

    @Test
    public void routesToAddDropANetworkInsideAnExcludedOneAndSplitIpv6() {
        RouteTable table = new RouteTable();
        table.elements.add(route("10.1.0.0", 16, true));
        table.elements.add(route("10.0.0.0", 8, false));
        table.elements.add(route("192.168.0.0", 16, true));
        // Excluding the lower /33 of 2001:db8::/32 leaves only its upper half, which starts at
        // 2001:db8:8000:: and prints in full, uncompressed form.
        table.elements.add(route("2001:db8::", 32, true));
        table.elements.add(route("2001:db8::", 33, false));

        List<String> routes = new ArrayList<>();
        for (RouteTable.Route route : table.getRoutesToAdd()) {
            routes.add(route.toString());
        }
        assertEquals(List.of("192.168.0.0/16", "2001:db8:8000:0:0:0:0:0/33"), routes);
    }

    @Test
    public void cidrAddressRefusesAnythingButAnAddressLiteral() {
        // An IPv4 literal parses to its four bytes, and an IPv6 literal with an IPv4 tail parses
        // to 16 bytes.
        assertArrayEquals(new byte[]{(byte) 192, 0, 2, 1}, new CidrAddress("192.0.2.1", 32, 1).address.getAddress());
        assertEquals(16, new CidrAddress("64:ff9b::192.0.2.1", 128, 1).address.getAddress().length);
        // Each of these throws IllegalArgumentException: empty text, a host name, too few parts,
        // an octet over 255, two '::' groups and a non-hex digit.
        for (String notLiteral : new String[]{"", "localhost", "192.0.2", "192.0.2.256", "1::2::3", "2001:db8:g::"}) {
            assertThrows(notLiteral, IllegalArgumentException.class, () -> new CidrAddress(notLiteral, 32, 1));
        }
    }

    @Test
    public void findOpenPortPassesOverABoundPort() throws Exception {
        // Port 0 lets the system pick a free port, which this socket then holds for the rest of
        // the test.
        try (DatagramSocket taken = new DatagramSocket(0)) {
            int port = taken.getLocalPort();
            // Searching from the held port over two candidates skips it and returns the next; with
            // only one candidate nothing is left, so the result is -1.
            assertEquals(port + 1, NetProbe.findOpenPort(port, 2));
            assertEquals(-1, NetProbe.findOpenPort(port, 1));
        }
    }

    @Test
    public void tcpRelayAnswersADatagramThroughATcpDnsServer() throws Exception {
        try (ServerSocket dnsServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
             DatagramSocket client = new DatagramSocket()) {
            // Each message is framed by a 2-byte big-endian length; the server echoes the query
            // with ' answer' appended, so the reply is the query length plus 7. Closing dnsServer
            // at the end of the try makes accept throw, which ends the loop.
            Thread server = new Thread(() -> {
                while (true) {
                    try (Socket connection = dnsServer.accept()) {
                        DataInputStream in = new DataInputStream(connection.getInputStream());
                        byte[] query = new byte[in.readUnsignedShort()];
                        in.readFully(query);
                        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                        out.writeShort(query.length + 7);
                        out.write(query);
                        out.write(" answer".getBytes());
                    } catch (Exception closed) {
                        return;
                    }
                }
            });
            server.start();
            // Finds a free UDP port for the relay to listen on, starting at 20053 and trying up to
            // 100 ports.
            int relayPort = NetProbe.findOpenPort(20053, 100);
            TcpRelay relay = new TcpRelay(Robolectric.buildService(UDPService.class).create().get(), new String[]{"127.0.0.1"}, dnsServer.getLocalPort(), "127.0.0.1", relayPort);
            relay.start();

            // UDP does not guarantee delivery and the relay may not be listening yet, so the query
            // is resent after each 500 ms timeout; the test fails once 21 tries have timed out.
            client.setSoTimeout(500);
            byte[] query = "query".getBytes();
            DatagramPacket answer = new DatagramPacket(new byte[512], 512);
            for (int tries = 0; ; tries++) {
                client.send(new DatagramPacket(query, query.length, InetAddress.getLoopbackAddress(), relayPort));
                try {
                    client.receive(answer);
                    break;
                } catch (SocketTimeoutException e) {
                    assertTrue("no answer", tries < 20);
                }
            }
            // The relay strips the TCP length prefix, so the datagram carries just the server's
            // payload.
            assertEquals("query answer", new String(answer.getData(), 0, answer.getLength()));

            // TcpRelay is a Thread, and an interrupt must end it within five seconds.
            relay.interrupt();
            relay.join(5000);
            assertFalse(relay.isAlive());
        }
    }
}
