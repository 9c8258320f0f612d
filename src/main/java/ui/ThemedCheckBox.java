package ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.belnono.lemonvipvpn.R;

import app.theme.ThemeOverlays;

import resources.ColorResources;

import styling.AttributeReader;

import util.Lookup;

/** A {@link AppCompatCheckBox} that can tint its button with colors taken from the theme. */
public class ThemedCheckBox extends AppCompatCheckBox {

    public static final int[][] checkedStates =
            new int[][] {
                    {android.R.attr.state_enabled, android.R.attr.state_checked},
                    {android.R.attr.state_enabled, -android.R.attr.state_checked},
                    {-android.R.attr.state_enabled, android.R.attr.state_checked},
                    {-android.R.attr.state_enabled, -android.R.attr.state_checked},
            };

    public boolean useMaterialThemeColors;
    public ColorStateList themeTintList;

    public ThemedCheckBox(Context context, AttributeSet attrs) {
        super(ThemeOverlays.wrapWithOverlay(context, attrs, R.attr.checkboxStyle, R.style.Widget_MaterialComponents_CompoundButton_CheckBox), attrs, R.attr.checkboxStyle);

        Context themedContext = getContext();
        TypedArray a =
                AttributeReader.obtainStyledAttributes(
                        themedContext,
                        attrs,
                        R.styleable.MaterialCheckBox,
                        R.attr.checkboxStyle,
                        R.style.Widget_MaterialComponents_CompoundButton_CheckBox);

        if (a.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
            setButtonTintList(ColorResources.getColorStateList(themedContext, a, R.styleable.MaterialCheckBox_buttonTint));
        }
        useMaterialThemeColors = a.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);

        a.recycle();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (useMaterialThemeColors && getButtonTintList() == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Sets whether to use the theme's {@code colorControlActivated} to the checkbox colors.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        setButtonTintList(useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (themeTintList == null) {
            int[] colors = new int[checkedStates.length];
            int colorControlActivated =
                    Lookup.resolveThemeColor(this, R.attr.colorControlActivated);
            int colorSurface = Lookup.resolveThemeColor(this, R.attr.colorSurface);
            int colorOnSurface = Lookup.resolveThemeColor(this, R.attr.colorOnSurface);

            colors[0] = Lookup.compositeColors(colorSurface, colorControlActivated, 1.00F);
            colors[1] = Lookup.compositeColors(colorSurface, colorOnSurface, 0.54F);
            colors[2] = Lookup.compositeColors(colorSurface, colorOnSurface, 0.38F);
            colors[3] = Lookup.compositeColors(colorSurface, colorOnSurface, 0.38F);

            themeTintList = new ColorStateList(checkedStates, colors);
        }
        return themeTintList;
    }
}
