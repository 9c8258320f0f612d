/*
 * Binds a UDP socket at the given address and port and keeps running until interrupted. Each
 * datagram received is sent as a DNS query over TCP, trying the servers in order, and the first
 * answer goes back to the sender. Queries are handled one at a time. If binding or the socket
 * fails, the error is logged and the listener, if set, is told the thread stopped.
 */
package net.probe;

import com.belnono.tunnel.service.UDPService;

import listeners.TunnelListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/** Answers the DNS datagrams sent to address:port by asking a dns server over TCP. */
public class TcpRelay extends Thread {

    public TunnelListener listener;
    public final UDPService service;
    public final String[] dns;
    public final int dnsPort;
    public final String address;
    public final int port;

    public TcpRelay(UDPService service, String[] dns, int dnsPort, String address, int port) {
        this.service = service;
        this.dns = dns;
        this.dnsPort = dnsPort;
        this.address = address;
        this.port = port;
    }

    @Override
    public void run() {
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(address), port))) {
            // The one-second receive timeout makes the loop check the interrupt flag at least once
            // a second.
            socket.setSoTimeout(1000);
            // 65535 bytes holds any UDP payload, so a query is never cut short.
            byte[] buffer = new byte[65535];
            while (!isInterrupted()) {
                DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(query);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                byte[] answer = ask(query.getData(), query.getLength());
                if (answer != null) {
                    socket.send(new DatagramPacket(answer, answer.length, query.getSocketAddress()));
                }
            }
        } catch (IOException e) {
            service.log(String.valueOf(e));
        }
        if (listener != null) {
            listener.onStopped(this);
        }
    }

    /** The answer of the first dns server that gives one, or null. */
    private byte[] ask(byte[] query, int length) {
        // A server that fails or stays silent for five seconds is skipped for the next one. If
        // every server fails, the query gets no reply.
        for (String server : dns) {
            try (Socket socket = new Socket(server, dnsPort)) {
                socket.setSoTimeout(5000);
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                // DNS over TCP puts a two-byte big-endian length before each message. writeShort
                // writes that prefix and readUnsignedShort reads it back.
                out.writeShort(length);
                out.write(query, 0, length);
                out.flush();
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] answer = new byte[in.readUnsignedShort()];
                in.readFully(answer);
                return answer;
            } catch (IOException ignored) {
            }
        }
        return null;
    }
}
