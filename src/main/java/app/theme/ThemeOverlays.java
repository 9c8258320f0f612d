package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.belnono.lemonvipvpn.R;

import wrapper.OverlayContext;

public class ThemeOverlays {

    public static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};
    public static final int[] overlayAttrs = {R.attr.materialThemeOverlay};

    public static Context wrapWithOverlay(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray appearance =
                context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        int themeOverlayResourceId = appearance.getResourceId(0, 0);
        appearance.recycle();
        boolean contextHasOverlay =
                context instanceof OverlayContext
                        && ((OverlayContext) context).themeResId == themeOverlayResourceId;
        if (themeOverlayResourceId != 0 && !contextHasOverlay) {
            Context overlayContext = new OverlayContext(context, themeOverlayResourceId);
            // Theme attributes are read from the original context, then applied to the overlay.
            TypedArray themeAttributes = context.obtainStyledAttributes(attrs, themeAttrs);
            int resId = themeAttributes.getResourceId(0, 0);
            int compatResId = themeAttributes.getResourceId(1, 0);
            themeAttributes.recycle();
            int androidThemeId = resId != 0 ? resId : compatResId;
            if (androidThemeId != 0) {
                overlayContext.getTheme().applyStyle(androidThemeId, true);
            }
            return overlayContext;
        }
        return context;
    }
}
