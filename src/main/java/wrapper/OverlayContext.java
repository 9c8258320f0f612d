package wrapper;

import android.content.Context;
import android.view.ContextThemeWrapper;

/** A context wrapped with a theme overlay, which remembers the overlay it was given. */
public class OverlayContext extends ContextThemeWrapper {

    /**
     * Keeps the id passed to the constructor; a later setTheme call does not change it.
     */
    public int themeResId;

    public OverlayContext(Context base, int themeResId) {
        super(base, themeResId);
        this.themeResId = themeResId;
    }
}
