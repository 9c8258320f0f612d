package ui.anim;

import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import com.belnono.lemonvipvpn.R;

/**
 * Property for animating the alpha of all children of a ViewGroup.
 */
public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {

    public static final Property<ViewGroup, Float> CHILDREN_ALPHA =
            new ChildrenAlphaProperty("childrenAlpha");

    public ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public Float get(ViewGroup object) {
        Float childrenAlpha =
                (Float) object.getTag(R.id.mtrl_internal_children_alpha_tag);
        return childrenAlpha == null ? 1f : childrenAlpha;
    }

    @Override
    public void set(ViewGroup object, Float value) {
        float alpha = value;
        object.setTag(R.id.mtrl_internal_children_alpha_tag, alpha);
        int children = object.getChildCount();
        for (int i = 0; i < children; i++) {
            View child = object.getChildAt(i);
            child.setAlpha(alpha);
        }
    }
}
