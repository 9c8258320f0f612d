package styleable;

import com.belnono.lemonvipvpn.R;

public class Styleables {

    /** The checkbox's button tint (index 0) and whether it uses material theme colours (index 1). */
    public static final int[] materialCheckBox = R.styleable.MaterialCheckBox;
}
