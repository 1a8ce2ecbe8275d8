/*
 * Maps login channels, payment methods and account-center modules to Android drawable and string
 * resource ids, so that screens can look up an icon or a label by integer code. init fills seven
 * static tables from resource names resolved through ResourceHelper.getIdentifier. Each getter
 * then reads its own table and substitutes a fixed default entry when the code is unknown. The
 * getters depend on init having run first: with empty tables the default lookup yields null, and
 * unboxing that to int throws NullPointerException. A resource name the app does not contain
 * resolves to 0 and is stored as 0.
 */
package com.xiaomi.mgp.sdk.utils;

import android.content.Context;

import com.xiaomi.mgp.sdk.constants.Constants;

import java.util.HashMap;
import java.util.Map;

public class PluginsUtil {

    /**
     * Channel code to full-size login icon id; the USER_VISITOR entry is the fallback that getIcon
     * uses.
     */
    private static Map<Integer, Integer> sIcons = new HashMap<Integer, Integer>();
    /**
     * Channel code to channel label string id; getName falls back to the USER_VISITOR entry.
     */
    private static Map<Integer, Integer> sNames = new HashMap<Integer, Integer>();

    /**
     * Payment code to icon id; the PAY_GOOGLEPAY entry serves unknown codes in getPayIcon.
     */
    private static Map<Integer, Integer> sPayIcons = new HashMap<Integer, Integer>();
    /**
     * Payment code to label string id, with the same PAY_GOOGLEPAY fallback in getPayName.
     */
    private static Map<Integer, Integer> sPayNames = new HashMap<Integer, Integer>();

    /**
     * Account-center module code to icon id; CENTER_MODULE_BIND is the fallback key here and in
     * the label map below.
     */
    private static Map<Integer, Integer> sModuleIcons = new HashMap<Integer, Integer>();
    private static Map<Integer, Integer> sModuleNames = new HashMap<Integer, Integer>();

    /**
     * Channel code to compact icon id, mostly the "_s" variants of the full-size drawables.
     */
    private static Map<Integer, Integer> sIconsSmall = new HashMap<Integer, Integer>();

    /**
     * An unregistered channel code gets the visitor icon rather than failing, provided init has
     * filled the table.
     */
    public static int getIcon(int channel) {
        if (sIcons.containsKey(channel)) {
            return sIcons.get(channel);
        } else {
            return sIcons.get(Constants.USER_VISITOR);
        }
    }

    /**
     * Unknown module codes fall back to the bind-account icon.
     */
    public static int getModuleIcon(int module) {
        if (sModuleIcons.containsKey(module)) {
            return sModuleIcons.get(module);
        } else {
            return sModuleIcons.get(Constants.CenterModuleCode.CENTER_MODULE_BIND);
        }
    }

    /**
     * Unknown module codes fall back to the bind-account label.
     */
    public static int getModuleName(int module) {
        if (sModuleNames.containsKey(module)) {
            return sModuleNames.get(module);
        } else {
            return sModuleNames.get(Constants.CenterModuleCode.CENTER_MODULE_BIND);
        }
    }

    /**
     * Unknown channel codes fall back to the visitor label.
     */
    public static int getName(int channel) {
        if (sNames.containsKey(channel)) {
            return sNames.get(channel);
        } else {
            return sNames.get(Constants.USER_VISITOR);
        }
    }

    /**
     * Unknown payment codes show the Google Pay icon.
     */
    public static int getPayIcon(int channel) {
        if (sPayIcons.containsKey(channel)) {
            return sPayIcons.get(channel);
        } else {
            return sPayIcons.get(Constants.PAY_GOOGLEPAY);
        }
    }

    /**
     * Unknown payment codes show the Google Pay label.
     */
    public static int getPayName(int channel) {
        if (sPayNames.containsKey(channel)) {
            return sPayNames.get(channel);
        } else {
            return sPayNames.get(Constants.PAY_GOOGLEPAY);
        }
    }

    /**
     * Unknown channel codes fall back to the small visitor icon.
     */
    public static int getSmallIcon(int channel) {
        if (sIconsSmall.containsKey(channel)) {
            return sIconsSmall.get(channel);
        } else {
            return sIconsSmall.get(Constants.USER_VISITOR);
        }
    }

    /**
     * Resolves every resource by name against the package of the given context and stores the
     * resulting id. Each name uses the "R.type.name" form that getIdentifier splits into type and
     * entry name. Calling init again overwrites the same keys with freshly resolved ids.
     */
    public static void init(Context context) {
        sIcons.put(Constants.USER_GOOGLE,
                ResourceHelper.getIdentifier(context, "R.drawable.migame_login_google"));
        sIcons.put(Constants.USER_WECHAT,
                ResourceHelper.getIdentifier(context, "R.drawable.migame_login_weixin"));
        sIcons.put(Constants.USER_TENCENTQQ,
                ResourceHelper.getIdentifier(context, "R.drawable.migame_login_qq"));
        sIcons.put(Constants.USER_FACEBOOK,
                ResourceHelper.getIdentifier(context, "R.drawable.migame_login_facebook"));
        sIcons.put(Constants.USER_XIAOMI,
                ResourceHelper.getIdentifier(context, "R.drawable.migame_login_xiaomi"));
        sIcons.put(Constants.USER_PLATFORM,
                ResourceHelper.getIdentifier(context, "R.drawable.migame_login_platform"));
        sIcons.put(Constants.USER_VISITOR,
                ResourceHelper.getIdentifier(context, "R.drawable.migame_login_visitor"));
        // Device visitors share the visitor drawable, and below also the visitor label, so both
        // codes render identically.
        sIcons.put(Constants.USER_DEVICE_VISITOR,
                ResourceHelper.getIdentifier(context, "R.drawable.migame_login_visitor"));
        // Phone sign-in uses this same drawable in the small-icon table as well.
        sIcons.put(Constants.USER_SIGN_IN_PHONE,ResourceHelper.getIdentifier(context, "R.drawable.migame_sign_in_mobile"));

        // Google has no "_s" variant here, so the small table reuses the full-size drawable.
        sIconsSmall.put(Constants.USER_GOOGLE,
                ResourceHelper.getIdentifier(context, "R.drawable.migame_login_google"));
        sIconsSmall.put(Constants.USER_WECHAT,
                ResourceHelper.getIdentifier(context, "R.drawable.migame_login_weixin_s"));
        sIconsSmall.put(Constants.USER_TENCENTQQ,
                ResourceHelper.getIdentifier(context, "R.drawable.migame_login_qq_s"));
        sIconsSmall.put(Constants.USER_FACEBOOK,
                ResourceHelper.getIdentifier(context, "R.drawable.migame_login_facebook_s"));
        sIconsSmall.put(Constants.USER_XIAOMI,
                ResourceHelper.getIdentifier(context, "R.drawable.migame_login_xiaomi_s"));
        sIconsSmall.put(Constants.USER_PLATFORM,
                ResourceHelper.getIdentifier(context, "R.drawable.migame_login_platform_s"));
        sIconsSmall.put(Constants.USER_VISITOR,
                ResourceHelper.getIdentifier(context, "R.drawable.migame_login_visitor_s"));
        sIconsSmall.put(Constants.USER_DEVICE_VISITOR,
                ResourceHelper.getIdentifier(context, "R.drawable.migame_login_visitor_s"));
        sIconsSmall.put(Constants.USER_SIGN_IN_PHONE,
                ResourceHelper.getIdentifier(context, "R.drawable.migame_sign_in_mobile"));

        sNames.put(Constants.USER_GOOGLE,
                ResourceHelper.getIdentifier(context, "R.string.migame_channel_google"));
        sNames.put(Constants.USER_WECHAT,
                ResourceHelper.getIdentifier(context, "R.string.migame_channel_weixin"));
        sNames.put(Constants.USER_TENCENTQQ,
                ResourceHelper.getIdentifier(context, "R.string.migame_channel_qq"));
        sNames.put(Constants.USER_FACEBOOK,
                ResourceHelper.getIdentifier(context, "R.string.migame_channel_facebook"));
        sNames.put(Constants.USER_XIAOMI,
                ResourceHelper.getIdentifier(context, "R.string.migame_channel_xiaomi"));
        sNames.put(Constants.USER_PLATFORM,
                ResourceHelper.getIdentifier(context, "R.string.migame_channel_platform"));
        sNames.put(Constants.USER_VISITOR,
                ResourceHelper.getIdentifier(context, "R.string.migame_channel_visitor"));
        sNames.put(Constants.USER_DEVICE_VISITOR,
                ResourceHelper.getIdentifier(context, "R.string.migame_channel_visitor"));
        // The phone sign-in label comes from a sign-in title string rather than a channel string.
        sNames.put(Constants.USER_SIGN_IN_PHONE,
                ResourceHelper.getIdentifier(context, "R.string.migame_sign_in_title"));

        // Only three payment codes are registered; any other code hits the Google Pay default.
        sPayIcons.put(Constants.PAY_GOOGLEPAY,
                ResourceHelper.getIdentifier(context, "R.drawable.migame_pay_googlepay"));
        sPayIcons.put(Constants.PAY_WEPAY,
                ResourceHelper.getIdentifier(context, "R.drawable.migame_pay_wepay"));
        sPayIcons.put(Constants.PAY_ALIPAY,
                ResourceHelper.getIdentifier(context, "R.drawable.migame_pay_alipay"));

        sPayNames.put(Constants.PAY_GOOGLEPAY,
                ResourceHelper.getIdentifier(context, "R.string.migame_pay_googlepay"));
        sPayNames.put(Constants.PAY_WEPAY,
                ResourceHelper.getIdentifier(context, "R.string.migame_pay_wepay"));
        sPayNames.put(Constants.PAY_ALIPAY,
                ResourceHelper.getIdentifier(context, "R.string.migame_pay_alipay"));

        // Four module codes are registered for the account center.
        sModuleIcons.put(Constants.CenterModuleCode.CENTER_MODULE_BIND,
                ResourceHelper.getIdentifier(context, "R.drawable.migame_icon_module_binding"));
        sModuleIcons.put(Constants.CenterModuleCode.CENTER_MODULE_MODIFY,
                ResourceHelper.getIdentifier(context, "R.drawable.migame_icon_module_modify"));
        sModuleIcons.put(Constants.CenterModuleCode.CENTER_MODULE_REALNAME,
                ResourceHelper.getIdentifier(context, "R.drawable.migame_icon_module_realname"));
        sModuleIcons.put(Constants.CenterModuleCode.CENTER_MODULE_LINK,
                ResourceHelper.getIdentifier(context, "R.drawable.migame_icon_module_link"));

        sModuleNames.put(Constants.CenterModuleCode.CENTER_MODULE_BIND,
                ResourceHelper.getIdentifier(context, "R.string.migame_uc_item_bind_account"));
        sModuleNames.put(Constants.CenterModuleCode.CENTER_MODULE_MODIFY,
                ResourceHelper.getIdentifier(context, "R.string.migame_uc_item_modify_account_password"));
        sModuleNames.put(Constants.CenterModuleCode.CENTER_MODULE_REALNAME,
                ResourceHelper.getIdentifier(context, "R.string.migame_uc_item_realname_manager"));
        sModuleNames.put(Constants.CenterModuleCode.CENTER_MODULE_LINK,
                ResourceHelper.getIdentifier(context, "R.string.migame_uc_item_link_pn"));
    }
}
