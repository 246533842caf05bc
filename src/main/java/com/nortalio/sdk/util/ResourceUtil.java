/*
 * Looks up resource ids by name in the app's own package, with one wrapper per resource type, all
 * going through getIdentifier. A name that isn't found gives 0, so a caller must check for 0
 * before using the id.
 */
package com.nortalio.sdk.util;

import android.content.Context;

/**
 * 按名称在应用包中查资源 id，找不到时返回 0。
 */
public class ResourceUtil {

    private ResourceUtil() {
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getMipmapId(Context context, String name) {
        return getIdentifier(context, name, "mipmap");
    }

    /**
     * Searches only the package named by the given context. The type is the resource type name as
     * in R, such as "layout" or "id".
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
