/*
 * Resolves resource ids in the app's own package in two ways. One takes a bare name plus a fixed
 * resource type (anim, color, drawable, layout, string, style, id) and calls
 * Resources.getIdentifier. The other takes a dotted "R.type.name" string and reflects over the
 * generated R class. The typed getters all funnel into the three-argument getResourceIdentifier,
 * and getString builds on getStringId.
 */
package com.xiaomi.mgp.sdk.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourcesUtils {
    public static int getAnimId(Context context, String id) {
        return getResourceIdentifier(context, id, "anim");
    }

    public static int getColorId(Context context, String color) {
        return getResourceIdentifier(context, color, "color");
    }

    public static int getDrawableId(Context context, String id) {
        return getResourceIdentifier(context, id, "drawable");
    }

    /**
     * Same dotted split as ResourceHelper.getIdentifier: "R.color.x" resolves to color "x", and
     * anything malformed yields 0.
     */
    private static int getIdentifier(Context context, String id){
        String[] temp = id != null?id.split("\\.", 3):null;
        if(temp != null && temp.length == 3) {
            return context.getResources().getIdentifier(temp[2], temp[1], context.getPackageName());
        } else {
            return 0;
        }
    }

    public static int getLayoutId(Context context, String id) {
        return getResourceIdentifier(context, id, "layout");
    }

    /**
     * Scans the nested classes of packageName.R for a simple name equal to type, then returns that
     * class's static field named id. A reflection failure is printed and gives null.
     */
    private static Object getResourceId(Context activity, String id, String type) {
        String packageName = activity.getPackageName() + ".R";
        try {
            Class mPackage = Class.forName(packageName);
            Class[] mClass = mPackage.getClasses();

            for(int i=0; i<mClass.length; i++) {
                Class clazz = mClass[i];
                if(clazz.getSimpleName().equals(type)){
                    Field[] fields = clazz.getFields();
                    for(int j=0;j<fields.length;j++){
                        if(fields[j].getName().equals(id)){
                            return fields[j].get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the typed getters, this takes the dotted "R.type.name" form and goes through
     * reflection. The matched field must hold an Integer, and no match gives 0.
     */
    public static int getResourceIdentifier(Context context, String id) {
        String[] temp = id.split("\\.", 3);
        if(temp.length == 3) {
            Object result = getResourceId(context, temp[2], temp[1]);
            return result == null?0:((Integer)result).intValue();
        } else {
            return 0;
        }
    }

    /**
     * Shared by every typed getter, so getDrawableId(ctx, "x") asks for drawable "x" in the
     * context's package; an absent name gives 0.
     */
    private static int getResourceIdentifier(Context context, String id, String type) {
        return context.getResources().getIdentifier(id, type, context.getPackageName());
    }

    /**
     * An unknown name makes strId 0, which getString rejects with Resources.NotFoundException.
     */
    public static String getString(Context context, String string) {
        int strId = getStringId(context, string);
        return context.getResources().getString(strId);
    }

    public static int getStringId(Context context, String string) {
        return getResourceIdentifier(context, string, "string");
    }

    public static int getStyleId(Context context, String style) {
        return getResourceIdentifier(context, style, "style");
    }

    public static int getViewId(Context context, String id) {
        return getResourceIdentifier(context, id, "id");
    }
}
