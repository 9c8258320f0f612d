/*
 * Stand-in for the tun2socks packet engine, which a phone build links as native code and no
 * registry serves. It does not forward traffic: it reads packets from the tun descriptor until the
 * descriptor is closed or its thread is interrupted, then returns.
 */
package tun2socks;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class Tun2Socks {

    public static int runTun2Socks(FileDescriptor tun, int mtu, String router, String netmask, String socksServer,
                                   String udpgwServer, String dnsServer, boolean transparentDns) {
        FileInputStream in = new FileInputStream(tun);
        byte[] packet = new byte[mtu];
        try {
            while (!Thread.currentThread().isInterrupted() && in.read(packet) >= 0) {
                // A real engine hands each packet to the SOCKS server; the stand-in drops it.
            }
        } catch (IOException closed) {
            return 1;
        }
        return 0;
    }
}
