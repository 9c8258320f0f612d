/*
 * Runs tun2socks on its own thread over the tun descriptor, using the MTU, router, netmask, SOCKS,
 * udpgw and DNS settings fixed when it was built. runTun2Socks blocks for as long as the engine
 * runs. When it returns, the listener, if one is set, is told that this thread stopped.
 */
package net.probe;

import android.os.ParcelFileDescriptor;

import com.belnono.tunnel.service.UDPService;

import listeners.PacketListener;

import tun2socks.Tun2Socks;

/** Hands the tun interface to the packet engine and tells its listener when the engine returns. */
public class PacketLoop extends Thread {

    /**
     * This field is neither final nor a constructor argument. Set it before start, or the end of
     * the loop is never reported.
     */
    public PacketListener listener;
    public final UDPService service;
    public final ParcelFileDescriptor tun;
    public final int mtu;
    public final String router;
    public final String netmask;
    public final String socksServer;
    public final String udpgwServer;
    public final String dnsServer;
    public final boolean transparentDns;

    public PacketLoop(UDPService service, ParcelFileDescriptor tun, int mtu, String router, String netmask,
                      String socksServer, String udpgwServer, String dnsServer, boolean transparentDns) {
        this.service = service;
        this.tun = tun;
        this.mtu = mtu;
        this.router = router;
        this.netmask = netmask;
        this.socksServer = socksServer;
        this.udpgwServer = udpgwServer;
        this.dnsServer = dnsServer;
        this.transparentDns = transparentDns;
    }

    @Override
    public void run() {
        Tun2Socks.runTun2Socks(tun.getFileDescriptor(), mtu, router, netmask, socksServer, udpgwServer,
                dnsServer, transparentDns);
        if (listener != null) {
            listener.onStopped(this);
        }
    }
}
