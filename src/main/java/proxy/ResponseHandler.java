package proxy;

import http.HttpResult;

import org.json.JSONObject;

import util.Lookup;

/**
 * Listener class for handling responses from the server in the context of the ControlThread class.
 */
public class ResponseHandler implements HttpResult.Listener {

    // Reference to the ControlThread instance
    public final ControlThread tunnel;

    /**
     * Constructor for the class.
     *
     * @param controlThread The ControlThread instance.
     */
    public ResponseHandler(ControlThread controlThread) {
        tunnel = controlThread;
    }

    /**
     * Method called when a response is received from the server.
     *
     * @param response The response from the server.
     */
    @Override
    public void onResult(Object response) {
        String body = (String) response;
        try {
            JSONObject tempObject = new JSONObject(body);
            if (tempObject.getString(Lookup.text("", "")).equals(Lookup.text("", ""))
                    || tempObject.getString(Lookup.text("", "")).equals(Lookup.text("", ""))) {
                tunnel.udpService.stopVpn();
            }

        } catch (Exception e) {
        }
    }

}
