/*
 * ActionTransfor.post_action_request puts its viewKey into the intent under CLASS_KEY. The values
 * are plain, distinct strings, so any code that compares them relies on their exact text.
 */
package com.xiaomi.mgp.sdk.utils;

/**
 * CLASS_KEY is the intent extra that names the view an SDK activity shows; the KEY_ values are
 * those names.
 */
public class ViewsClassKey {
    public static final String CLASS_KEY = "class_key";
    public static final String KEY_USER_LOGIN_VIEW = "user_login_view";
    public static final String KEY_USER_ACQUIRE_VIEW = "user_acquire_view";
    public static final String KEY_USER_VISITOR_VIEW = "user_visitor_view";
    public static final String KEY_PURCHASE_PAY_VIEW = "purchase_pay_view";
    public static final String KEY_PTOTECTION_COMMON = "protection_common_view";
    public static final String KEY_PROTECTION_VISITOR = "protection_visitor_view";
}
