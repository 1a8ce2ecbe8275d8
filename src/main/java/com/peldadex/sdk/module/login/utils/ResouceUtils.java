/*
 * Looks up app resource ids by name at run time. Each getter passes its resource type to
 * getIdentifier against the context's own package name.
 */
package com.peldadex.sdk.module.login.utils;

import android.content.Context;

public class ResouceUtils {

    public static int getColorId(Context ctx, String colorStr) {
        return getResouceIdentifier(ctx, colorStr, "color");
    }

    public static int getDrawable(Context ctx, String drawableStr) {
        return getResouceIdentifier(ctx, drawableStr, "drawable");
    }

    public static int getLayoutId(Context ctx, String layoutStr) {
        return getResouceIdentifier(ctx, layoutStr, "layout");
    }

    /**
     * getIdentifier returns 0 when no resource matches, so the getters return 0 rather than
     * throwing.
     */
    private static int getResouceIdentifier(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    public static String getString(Context ctx, String stringStr) {
        // An unknown name gives id 0, which Resources.getString rejects with
        // Resources.NotFoundException.
        int id = getStringId(ctx, stringStr);
        return ctx.getResources().getString(id);
    }

    public static int getStringId(Context ctx, String strId) {
        return getResouceIdentifier(ctx, strId, "string");
    }


    public static int getStyleId(Context ctx, String styleStr) {
        return getResouceIdentifier(ctx, styleStr, "style");
    }

    public static int getViewId(Context context, String idString) {
        return getResouceIdentifier(context, idString, "id");
    }
}
