/*
 * Turns resource references written as dotted strings such as "R.drawable.name" into integer ids
 * or text. getIdentifier and the two string getters resolve names through the Resources API.
 * getResource and getResouceArray instead find the matching static field on the app's generated R
 * class by reflection.
 */
package com.xiaomi.mgp.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class ResourceHelper {

    /**
     * Splits at most twice, so "R.string.migame_pay_alipay" gives type "string" and name
     * "migame_pay_alipay", and the leading segment is ignored. A null id, fewer than three
     * segments, or a name Resources cannot find all yield 0.
     */
    public static int getIdentifier(Context context, String id){
        String[] temp = id != null?id.split("\\.", 3):null;
        if(temp != null && temp.length == 3) {
            return context.getResources().getIdentifier(temp[2], temp[1], context.getPackageName());
        } else {
            return 0;
        }
    }

    /**
     * The matched field is cast to int[], which suits array entries of R; no match returns an
     * empty array.
     */
    public static int[] getResouceArray(Context context, String id){
        String[] temp = id.split("\\.", 3);
        if(temp.length == 3) {
            Object result = getResourceId(context, temp[2], temp[1]);
            return result == null?new int[0]:(int[])result;
        } else {
            return new int[0];
        }
    }

    public static int getResource(Context context, String id) {
        String[] temp = id.split("\\.", 3);
        if(temp.length == 3) {
            Object result = getResourceId(context, temp[2], temp[1]);
            return result == null?0:((Integer)result).intValue();
        } else {
            return 0;
        }
    }

    /**
     * Loads packageName.R, scans its nested classes for one whose simple name equals type, and
     * returns that class's static field named id. Any reflection failure is printed and returns
     * null, the same result as no match.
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
     * Prefixes "R.string.", so name must be a bare entry name. An unknown name resolves to 0,
     * which getString rejects with Resources.NotFoundException.
     */
    public static String getString(Context context, String name) {
        return context.getString(getIdentifier(context, "R.string." + name));
    }

    /**
     * Expects the full dotted form; a null context or an empty identifier returns null before any
     * lookup.
     */
    public static String getStringByIdentifier(Context context, String identifier) {
        if (context == null || TextUtils.isEmpty(identifier)) {
            return null;
        }

        return context.getResources().getString(getIdentifier(context, identifier));
    }

}
