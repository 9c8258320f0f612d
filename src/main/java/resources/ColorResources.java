package resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;

public class ColorResources {

    /** The ColorStateList at that index, loaded through the context when the value is a resource id. */
    public static ColorStateList getColorStateList(Context context, TypedArray attributes, int index) {
        int resourceId = attributes.getResourceId(index, 0);
        // A resource id is resolved through the context and its theme; otherwise the inline value
        // is read.
        if (resourceId != 0) {
            return context.getColorStateList(resourceId);
        }
        return attributes.getColorStateList(index);
    }
}
