package proxy;

import com.belnono.lemonvipvpn.R;

import http.HttpResult;

import status.EventCategory;
import status.EventLog;

/** The account check failed to answer: records that and stops the VPN. */
public class TunnelErrorListener implements HttpResult.ErrorListener {

    public final ControlThread tunnel;

    public TunnelErrorListener(ControlThread tunnel) {
        this.tunnel = tunnel;
    }

    @Override
    public void onError(Exception error) {
        // record rather than updateState, so EventLog's current state and category stay as they
        // were.
        EventLog.record("account check failed", String.valueOf(error), R.string.app_name, EventCategory.DEFAULT);
        tunnel.udpService.stopVpn();
    }
}
