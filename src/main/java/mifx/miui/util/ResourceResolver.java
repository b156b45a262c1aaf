package mifx.miui.util;

import android.content.Context;
import android.util.TypedValue;

public class ResourceResolver {

    /**
     * Resolves the given resource id against the current resource configuration.
     *
     * @return the resolved resource id, or the given id if it does not resolve to another one
     */
    public static int resolveResourceId(Context context, int resourceId) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, references are followed to the final value. An unknown id throws
        // Resources.NotFoundException.
        context.getResources().getValue(resourceId, value, true);
        return value.resourceId != 0 ? value.resourceId : resourceId;
    }

}
