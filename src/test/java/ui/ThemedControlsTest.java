/*
 * Robolectric tests of themed UI pieces inside a set-up OpenVPNClient activity: where
 * ThemedCheckBox takes its tint, how ThemeOverlays.wrapWithOverlay decides whether to wrap a
 * context, and ChildrenAlphaProperty, which sets and reads one alpha across the children of a
 * group.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnono.lemonvipvpn.R;
import com.belnono.tunnel.activities.OpenVPNClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.theme.ThemeOverlays;
import ui.anim.ChildrenAlphaProperty;
import wrapper.OverlayContext;

@RunWith(RobolectricTestRunner.class)
public class ThemedControlsTest {

    private final OpenVPNClient activity = Robolectric.buildActivity(OpenVPNClient.class).setup().get();

    @Test
    public void checkBoxTintComesFromItsAttributeElseFromTheThemeColours() {
        // The activity's connectToggle has no tint attribute, so its tint comes from the theme:
        // enabled and checked, enabled only, and checked without enabled each map to a different
        // colour.
        ColorStateList theme = activity.connectToggle.getButtonTintList();
        int enabled = android.R.attr.state_enabled;
        int checked = android.R.attr.state_checked;
        assertEquals(0xFF2E7D32, theme.getColorForState(new int[]{enabled, checked}, 0));
        assertEquals(0xFF757575, theme.getColorForState(new int[]{enabled}, 0));
        assertEquals(0xFF9E9E9E, theme.getColorForState(new int[]{checked}, 0));

        // A buttonTint attribute takes precedence over the theme, so the tint's default colour is
        // that red.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.buttonTint, "#FFFF0000").build();
        ThemedCheckBox red = new ThemedCheckBox(activity, attrs);
        activity.setContentView(red);
        assertEquals(0xFFFF0000, red.getButtonTintList().getDefaultColor());
    }

    @Test
    public void wrapWithOverlayWrapsOnlyWhenAnOverlayIsSet() {
        AttributeSet overlay = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@style/AppTheme").build();
        // An attribute set naming a theme overlay wraps the context in an OverlayContext that
        // carries that style.
        Context wrapped = ThemeOverlays.wrapWithOverlay(activity, overlay, 0, 0);
        assertTrue(wrapped instanceof OverlayContext);
        assertEquals(R.style.AppTheme, ((OverlayContext) wrapped).themeResId);
        // A context that is already an OverlayContext comes back as is rather than wrapped twice,
        // and with no attribute set the activity itself comes back.
        assertSame(wrapped, ThemeOverlays.wrapWithOverlay(wrapped, overlay, 0, 0));
        assertSame(activity, ThemeOverlays.wrapWithOverlay(activity, null, R.attr.checkboxStyle,
                R.style.Widget_MaterialComponents_CompoundButton_CheckBox));
    }

    @Test
    public void childrenAlphaIsSetOnEveryChildAndReadBack() {
        LinearLayout group = new LinearLayout(activity);
        group.addView(new TextView(activity));
        group.addView(new TextView(activity));
        // With every child at the default alpha of 1, the property reads 1.
        assertEquals(1f, ChildrenAlphaProperty.CHILDREN_ALPHA.get(group), 0f);

        // Setting 0.25 reaches each child, and reading it back gives the same value.
        ChildrenAlphaProperty.CHILDREN_ALPHA.set(group, 0.25f);
        assertEquals(0.25f, ChildrenAlphaProperty.CHILDREN_ALPHA.get(group), 0f);
        assertEquals(0.25f, group.getChildAt(0).getAlpha(), 0f);
        assertEquals(0.25f, group.getChildAt(1).getAlpha(), 0f);
    }
}
