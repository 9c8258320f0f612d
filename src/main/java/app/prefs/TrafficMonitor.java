/*
 * Keeps one shared TrafficStats, created lazily, that adds up bytes sent and received under its
 * own lock and turns a byte count into a readable size.
 */
package app.prefs;

import java.util.Locale;

/** Holds the traffic that the VPN has carried. */
public class TrafficMonitor {

    private static TrafficMonitor instance;

    public final TrafficStats stats = new TrafficStats();

    public static synchronized TrafficMonitor getInstance() {
        if (instance == null) {
            instance = new TrafficMonitor();
        }
        return instance;
    }

    public static class TrafficStats {
        public long sentBytes;
        public long receivedBytes;

        public synchronized void addSent(long bytes) {
            sentBytes += bytes;
        }

        public synchronized void addReceived(long bytes) {
            receivedBytes += bytes;
        }

        /** A human-readable size: SI units (kB, MB) or binary ones (KiB, MiB). */
        public String formatBytes(long bytes, boolean si) {
            int unit = si ? 1000 : 1024;
            if (bytes < unit) {
                return bytes + " B";
            }
            // exp is the largest power of the unit that fits. For example, 1536 bytes in binary
            // units gives log(1536)/log(1024) ≈ 1.06, so exp is 1, the prefix is "Ki" and
            // 1536/1024 prints as "1.5 KiB".
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
            return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
        }
    }
}
