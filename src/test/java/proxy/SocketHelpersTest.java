/*
 * Tests for proxy helpers over loopback sockets: ForwarderThread, which answers a client and
 * closes it; TunnelRelay.relay, which copies bytes both ways between two sockets and closes both
 * when one side ends; and CertificateProviderProxy, checked against a local Binder that echoes
 * what it receives. socketPair builds the connected socket pairs that the relay test joins.
 */
package proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import com.belnono.ovpn3.api.ExternalCertificateProvider.CertificateProviderStub;
import com.belnono.ovpn3.api.ExternalCertificateProvider.CertificateProviderStub.CertificateProviderProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class SocketHelpersTest {

    @Test
    public void forwarderAnswersAClientAndClosesIt() throws Exception {
        ForwarderThread forwarder = new ForwarderThread();
        forwarder.start();
        // The server socket appears only once the forwarder's thread has created it, so the test
        // polls up to 100 times, 50 ms apart, until it exists and is bound.
        for (int i = 0; i < 100 && (forwarder.server == null || !forwarder.server.isBound()); i++) {
            Thread.sleep(50);
        }
        try (Socket client = new Socket(InetAddress.getLoopbackAddress(), forwarder.server.getLocalPort())) {
            client.setSoTimeout(5000);
            // A CONNECT request line followed by the blank line that ends the header.
            client.getOutputStream().write("CONNECT host:443 HTTP/1.1\r\n\r\n".getBytes());
            // The answer is a hidden string, empty here; then the connection is closed.
            assertEquals(-1, client.getInputStream().read());
        } finally {
            // Runs whether or not the assert passed, so the forwarder's server socket is always
            // closed.
            forwarder.running = false;
            forwarder.server.close();
        }
    }

    /**
     * Returns a connected pair, [0] the client end and [1] the accepted end; both time out reads
     * after five seconds so a missing byte fails the test instead of hanging. A backlog of 2 is
     * enough because each pair is accepted right after it connects.
     */
    private static Socket[] socketPair(ServerSocket server) throws Exception {
        Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        client.setSoTimeout(5000);
        Socket accepted = server.accept();
        accepted.setSoTimeout(5000);
        return new Socket[]{client, accepted};
    }

    private static String read(Socket socket, int length) throws Exception {
        byte[] bytes = new byte[length];
        // readFully blocks until exactly length bytes arrive; they are then decoded with the
        // default charset.
        new DataInputStream(socket.getInputStream()).readFully(bytes);
        return new String(bytes);
    }

    @Test
    public void relayCarriesBytesBothWays() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            Socket[] local = socketPair(server);
            Socket[] remote = socketPair(server);
            // Joins the accepted end of the local pair to the client end of the remote pair, so
            // bytes written at local[0] come out at remote[1] and the reverse.
            TunnelRelay.relay(local[1], remote[0], "1024", "1024", false);

            local[0].getOutputStream().write("hello".getBytes());
            assertEquals("hello", read(remote[1], 5));

            String established = "HTTP/1.1 200 Connection established\r\n\r\n";
            remote[1].getOutputStream().write(established.getBytes());
            assertEquals(established, read(local[0], established.length()));
            // When one side ends, the relay closes both, so the other side sees the end too.
            local[0].close();
            assertEquals(-1, remote[1].getInputStream().read());
            remote[1].close();

            // A reset connection is closed on the other side as well.
            Socket[] resetLocal = socketPair(server);
            Socket[] resetRemote = socketPair(server);
            TunnelRelay.relay(resetLocal[1], resetRemote[0], "1024", "1024", false);
            // Linger on with a zero timeout makes close send a reset instead of a normal end of
            // stream.
            resetLocal[0].setSoLinger(true, 0);
            resetLocal[0].close();
            assertEquals(-1, resetRemote[1].getInputStream().read());
            resetRemote[1].close();
        }
    }

    @Test
    public void certificateProviderProxyReachesTheProviderBinder() throws Exception {
        Binder provider = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Checks the interface token, then answers with code, key and bytes joined by
                // colons; for code 4 it reads a presence flag and, when it is 1, the Bundle that
                // follows.
                data.enforceInterface(CertificateProviderStub.descriptor);
                String answer = code + ":" + data.readString() + ":" + new String(data.createByteArray());
                if (code == 4 && data.readInt() == 1) {
                    answer += ":" + Bundle.CREATOR.createFromParcel(data).getString("extra");
                }
                reply.writeNoException();
                reply.writeByteArray(answer.getBytes());
                return true;
            }
        };
        CertificateProviderProxy proxy = new CertificateProviderProxy(provider);
        // request sends transaction code 1 with the key and the challenge bytes.
        assertEquals("1:key:challenge", new String(proxy.request("key", "challenge".getBytes())));

        Bundle extras = new Bundle();
        extras.putString("extra", "value");
        // requestWithExtras uses code 4 and writes flag 1 before the Bundle, so the extra value
        // comes back in the answer.
        assertEquals("4:key:challenge:value", new String(proxy.requestWithExtras("key", "challenge".getBytes(), extras)));
        // With null extras the answer ends after the bytes, so no Bundle was read.
        assertTrue(new String(proxy.requestWithExtras("key", "c".getBytes(), null)).endsWith(":c"));
    }
}
