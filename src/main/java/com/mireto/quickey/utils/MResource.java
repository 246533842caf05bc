/*
 * Resolves resource IDs by name at runtime through Resources.getIdentifier in the activity's own
 * package, so code can reach resources without the generated R class. Each typed helper only fixes
 * the resource type.
 */
package com.mireto.quickey.utils;

import android.app.Activity;

public class MResource {
	
	
	
	public static int getResouceID(Activity act, String type, String name) {
        // getIdentifier returns 0 when no resource has that name and type, so callers must treat 0
        // as not found.
        return act.getResources().getIdentifier(name, type, act.getPackageName());
    }

    public static int getDrawable(Activity act, String name) {
        return getResouceID(act, "drawable", name);
    }

    public static int getID(Activity act, String name) {
        return getResouceID(act, "id", name);
    }

    public static int getLayout(Activity act, String name) {
        return getResouceID(act, "layout", name);
    }
    public static int getStyle(Activity act, String name) {
        return getResouceID(act, "style", name);
    }
    

    public static int getSring(Activity act, String name) {
        return getResouceID(act, "string", name);
    }
    public int getColor(Activity act, String colorname) {
        return getResouceID(act, "color", colorname);
    }
}
