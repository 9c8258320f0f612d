/*
 * Stand-in for androidx.appcompat's AppCompatCheckBox, which Maven Central does not serve: a plain
 * CheckBox. CompoundButton already has the button tint that ThemedCheckBox sets.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class AppCompatCheckBox extends CheckBox {

    /**
     * Only the three-argument constructor exists in this stub; AppCompat's class also has one- and
     * two-argument ones.
     */
    public AppCompatCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
