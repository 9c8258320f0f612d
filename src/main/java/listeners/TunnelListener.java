package listeners;

import com.belnono.tunnel.service.UDPService;

/** Told when one of the service's tunnel threads ends; stops the VPN if it is still running. */
public class TunnelListener {

    public final UDPService service;

    public TunnelListener(UDPService service) {
        this.service = service;
    }

    public void onStopped(Thread thread) {
        service.log(thread.getName() + " stopped");
        // A thread that ends after the VPN has stopped does not stop it again.
        if (UDPService.running) {
            service.stopVpn();
        }
    }
}
