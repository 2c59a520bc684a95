package com.teltarix.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ResourceUtil {

    /**
     * Looks the string up by its resource name; a name that does not exist throws
     * Resources.NotFoundException.
     */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getString(id);
    }

    public static String getString(Context context, int id, Object... formatArgs) {
        return context.getString(id, formatArgs);
    }

    public static View getLayout(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
