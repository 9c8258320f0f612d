/*
 * After a one-second pause, interrupts the service's control thread and starts a new one built
 * from the old thread's context. It gives up if the sleep is interrupted or the VPN has stopped by
 * then.
 */
package proxy;

import com.belnono.tunnel.service.UDPService;

/** While the VPN is running, replaces the service's control thread with a fresh one after a pause. */
public class TunnelRestarter implements Runnable {

    private static final long PAUSE_MILLIS = 1000;

    public final ControlThread tunnel;

    public TunnelRestarter(ControlThread tunnel) {
        this.tunnel = tunnel;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(PAUSE_MILLIS);
        } catch (InterruptedException e) {
            return;
        }
        UDPService service = tunnel.udpService;
        // Holding the service's lock keeps the running check and the controlThread swap in step
        // with other code that locks the service.
        synchronized (service) {
            if (!UDPService.running) {
                return;
            }
            if (service.controlThread != null) {
                service.controlThread.interrupt();
            }
            service.controlThread = new ControlThread(tunnel.context, service);
            service.controlThread.start();
        }
    }
}
