package util;

import android.content.Context;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.Process;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

public class Lookup {

    private static long lastReceived = -1;
    private static long lastSent = -1;

    /** Hidden strings stay hidden: no decoder is written, the first argument is returned. */
    public static String decode(String value, String key) {
        return value;
    }

    /** Hidden strings stay hidden: no decoder is written, the first argument is returned. */
    public static String text(String value, String key) {
        return value;
    }

    /** This app's received and sent bytes since the previous call, as [in, out]. */
    public static synchronized ArrayList<Long> readTrafficCounters() {
        // Negative counts, such as TrafficStats.UNSUPPORTED, are clamped to 0.
        long received = Math.max(0, TrafficStats.getUidRxBytes(Process.myUid()));
        long sent = Math.max(0, TrafficStats.getUidTxBytes(Process.myUid()));
        ArrayList<Long> bytes = new ArrayList<>();
        // The first call only sets the baseline and returns [0, 0]; after that the growth is
        // returned, so 1000 then 1500 received gives 500. A counter that drops yields 0.
        bytes.add(lastReceived < 0 ? 0 : Math.max(0, received - lastReceived));
        bytes.add(lastSent < 0 ? 0 : Math.max(0, sent - lastSent));
        lastReceived = received;
        lastSent = sent;
        return bytes;
    }

    /** The colour that the view's theme gives the attribute. */
    public static int resolveThemeColor(View view, int attr) {
        Context context = view.getContext();
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // A nonzero resourceId means the attribute points at a colour resource; otherwise data
        // holds the colour itself.
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }

    /** The foreground, its alpha scaled by {@code alpha}, laid over the background (source-over). */
    public static int compositeColors(int background, int foreground, float alpha) {
        float foregroundAlpha = Color.alpha(foreground) / 255f * alpha;
        float backgroundAlpha = Color.alpha(background) / 255f * (1 - foregroundAlpha);
        float outAlpha = foregroundAlpha + backgroundAlpha;
        // Returned early when both colours are fully transparent, so the channel division below
        // never divides by zero.
        if (outAlpha == 0) {
            return Color.TRANSPARENT;
        }
        // Opaque black at alpha 0.5 over opaque white gives 0xFF808080: each channel is 127.5,
        // rounded to 128.
        return Color.argb(
                Math.round(outAlpha * 255),
                Math.round((Color.red(foreground) * foregroundAlpha + Color.red(background) * backgroundAlpha) / outAlpha),
                Math.round((Color.green(foreground) * foregroundAlpha + Color.green(background) * backgroundAlpha) / outAlpha),
                Math.round((Color.blue(foreground) * foregroundAlpha + Color.blue(background) * backgroundAlpha) / outAlpha));
    }
}
