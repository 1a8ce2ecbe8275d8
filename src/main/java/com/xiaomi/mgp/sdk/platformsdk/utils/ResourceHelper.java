/*
 * Resolves resource names written as "R.type.name" to ids, arrays or strings of the running app's
 * package. getIdentifier asks Resources for the id, while getResource and getResouceArray read the
 * static field of the app's R class by reflection. getString and getStringByIdentifier turn a
 * resolved id into text.
 */
package com.xiaomi.mgp.sdk.platformsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class ResourceHelper {
    /**
     * The split limit of 3 keeps dots after the second one in the name. For "R.string.pf_tips" the
     * type is "string" and the name is "pf_tips". Fewer than three parts, or null, give 0.
     */
    public static int getIdentifier(Context context, String name) {

        if (name != null) {
            String[] parts = name.split("\\.", 3);

            if (parts.length == 3) {
                return context.getResources().getIdentifier(
                        parts[2], parts[1],
                        context.getPackageName());
            }
        }
        return 0;
    }

    /**
     * Returns an empty array when the name lacks three parts or no matching field is found.
     */
    public static int[] getResouceArray(Context context, String name) {
        int[] emptyArray = new int[0];
        String[] parts = name.split("\\.", 3);
        Object resourceId = emptyArray;
        if (parts.length == 3) {
            resourceId = getResourceId(context, parts[2],
                    parts[1]);
            if (resourceId == null)
                resourceId = emptyArray;
        }
        return (int[]) resourceId;
    }

    /**
     * Returns 0 when the name is malformed or the field is not found.
     */
    public static int getResource(Context context, String name) {
        String[] parts = name.split("\\.", 3);
        Object resourceId = null;
        if (parts.length == 3)
            resourceId = getResourceId(context, parts[2],
                    parts[1]);
        if (resourceId != null)
            return (Integer) resourceId;
        return 0;
    }


    // Looks up a field of the app's generated R class by reflection
    private static Object getResourceId(Context context, String name,
                                        String type) {
        String className = context.getPackageName() + ".R";
        try {
            // Scans the nested classes of R for one whose simple name equals type, then that
            // class's public fields for name. Any reflection failure, including a missing R class,
            // is printed, and the method returns null.
            Class[] classes = Class.forName(className).getClasses();
            int classCount = classes.length;
            for (int classIndex = 0; classIndex < classCount; classIndex++) {
                Class resourceClass = classes[classIndex];
                if (resourceClass.getSimpleName().equals(type)) {
                    Field[] fields = resourceClass.getFields();
                    int fieldCount = fields.length;
                    for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
                        Field field = fields[fieldIndex];
                        if (field.getName().equals(name))
                            return field.get(null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * The key is prefixed with "R.string.". An unknown key resolves to id 0, for which
     * Context.getString throws Resources.NotFoundException.
     */
    public static String getString(Context context, String key) {
        return context.getString(getIdentifier(context, "R.string."+key));
    }
    /**
     * Unlike getString, this takes the full "R.type.name" form. It returns null for a null context
     * or an empty name.
     */
    public static String getStringByIdentifier(Context mContext,String pTagName){
        if(mContext == null || TextUtils.isEmpty(pTagName)){
            return null;
        }
        int id = getIdentifier(mContext, pTagName);
        return mContext.getResources().getString(id);
    }
}
