package com.bradeno.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;

/**
 * Finds the app's resources by type and name, so that shared code needs no R class.
 */
public class ResourceLookup {
    private final Context context;
    public final boolean debugEnabled;

    public ResourceLookup(Context context) {
        this.context = context;
        // True only for builds whose manifest marks them debuggable.
        debugEnabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Throws Resources.NotFoundException when the app has no such resource. */
    public int getResourceId(String type, String name) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        // getIdentifier returns 0 when nothing matches; throwing names the missing type/name
        // instead of failing later on id 0.
        if (id == 0) throw new Resources.NotFoundException(type + "/" + name);
        return id;
    }
}
