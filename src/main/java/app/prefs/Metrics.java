/*
 * Holds two fixed-size lists of per-second incoming and outgoing samples, zero-filled by init,
 * which must run before either list is read.
 */
package app.prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The last minute of traffic samples, one a second. */
public class Metrics {

    public static final int WINDOW = 60;

    public static boolean initialized;
    public static List<Long> inSamples;
    public static List<Long> outSamples;

    public static void init() {
        // nCopies returns an immutable list, so it is copied into an ArrayList to make every slot
        // writable.
        inSamples = new ArrayList<>(Collections.nCopies(WINDOW, 0L));
        outSamples = new ArrayList<>(Collections.nCopies(WINDOW, 0L));
        initialized = true;
    }
}
