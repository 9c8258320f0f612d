package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The app's settings, kept in its default SharedPreferences. */
public class Preferences {

    public static SharedPreferences prefs;

    /**
     * Each construction replaces the shared static prefs, so every instance reads from the context
     * given last.
     */
    public Preferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The VPN server, routed outside the tunnel. */
    public String getHost() {
        // Each getter returns an empty string, or false, when its key is unset.
        return prefs.getString("host", "");
    }

    /** The tunnel server that ControlThread resolves. */
    public String getEmail() {
        return prefs.getString("email", "");
    }

    public boolean isActive() {
        return prefs.getBoolean("active", false);
    }

    public String getRegion() {
        return prefs.getString("region", "");
    }

    public String getUsername() {
        return prefs.getString("username", "");
    }
}
