package listeners;

import com.belnono.tunnel.service.UDPService;

/** Told when the packet loop ends. */
public class PacketListener extends TunnelListener {

    /**
     * Adds nothing to TunnelListener; the packet loop ending stops a running VPN.
     */
    public PacketListener(UDPService service) {
        super(service);
    }
}
