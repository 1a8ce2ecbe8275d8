/*
 * Shared constants: a dim amount, request codes for result callbacks, property key names, module
 * source codes, numeric result codes for the login and purchase flows, and channel ids for login
 * and pay. isVisitor is the only logic, and it groups the two visitor ids.
 */
package com.xiaomi.mgp.sdk.constants;

public class Constants {

    public static final float DIMAMOUNT = 0.6f;

    /**
     * Request codes for telling result callbacks apart. Every value in this group is distinct, so
     * one result handler can switch on all of them.
     */
    public static class RequestCode {
        public static final int MODULE_RN_MANAGEMENT_REQUEST = 8400;
        public static final int USER_RN_MANAGEMENT_REQUEST = 8500;
        public static final int PAY_RN_REGISTRATION_REQUEST = 8200;
        public static final int USER_RN_REGISTRATION_REQUEST = 8100;
        public static final int NONE_RN_REGISTRATION_REQUEST = 8300;
        public static final int LOGIN_USER_REQUEST = 51802;
        public static final int ACQUIRE_USER_REQUEST = 51804;
        public static final int PAY_ORDER_REQUEST = 51806;
        public static final int PermissionsRequestCode = 51808;

        //fackbook requestcode
        public static final int LOGIN_CHANNEL_FACEBOOK = 64206;
        public static final int SHARE_CHANNEL_FACEBOOK = 61009;
        public static final int LOGIN_CHANNEL_GOOGLE = 9000;
        public static final int PAY_CHANNEL_GOOGLE = 9001;


    }

    /**
     * Property key names; each string is identical to its constant's name.
     */
    public static class Properties {
        public static final String LOGIN_TYPES = "LOGIN_TYPES";
        public static final String PAY_TYPES = "PAY_TYPES";
        public static final String SHARE_TYPES = "SHARE_TYPES";
    }

    //模块跳转来源
    public static class CenterModuleCode {
        /**
         * Module source codes 7001 to 7004, in declaration order.
         */
        public static final int CENTER_MODULE_BIND = 7001;
        public static final int CENTER_MODULE_MODIFY = 7002;
        public static final int CENTER_MODULE_REALNAME = 7003;
        public static final int CENTER_MODULE_LINK = 7004;
    }


    //登录用户code
    public static class LoginUserCode {
        /**
         * Login codes run 510010 to 510017 in declaration order. These six-digit values never
         * collide with the request codes above.
         */
        public static final int CODE_LOGIN_CHANNEL_UNSUPPORT = 510010; //登录渠道不支持
        public static final int CODE_LOGIN_CHANNEL_SUCCESS = 510011; //登录渠道成功
        public static final int CODE_LOGIN_CHANNEL_FAILED = 510012; //登录渠道失败
        public static final int CODE_LOGIN_CHANNEL_CANCEL = 510013; //登录渠道取消
        public static final int CODE_LOGIN_OAUTH_SUCCESS = 510014; //登录服务成功
        public static final int CODE_LOGIN_OAUTH_FAILED = 510015; //登录服务失败
        public static final int CODE_LOGIN_OAUTH_EXPIRED = 510016; //登录渠道token过期
        public static final int CODE_LOGIN_REFRESHTOKEN_EXPIRED = 510017; //登陆渠道refreshtoken过期
    }

    //支付订单code
    public static class PurchaseCode {
        /**
         * Purchase codes cover 510048 to 510060. The two order-creation codes are declared last
         * but hold the lowest values, so declaration order does not follow numeric order.
         */
        public static final int CODE_PAY_CHANNEL_UNSUPPORT = 510050; //支付渠道不支持
        public static final int CODE_PAY_CHANNEL_SUCCESS = 510051; //支付渠道成功
        public static final int CODE_PAY_CHANNEL_FAILED = 510052; //支付渠道失败
        public static final int CODE_PAY_CHANNEL_CANCEL = 510053; //支付渠道取消
        public static final int CODE_PAY_ORDER_QUERY_SUCCESS = 510054; //查询订单成功
        public static final int CODE_PAY_ORDER_QUERY_FAILED = 510055; //查询订单失败
        public static final int CODE_PAY_ORDER_QUERY_UNKNOWN = 510056; //查询订单未知
        public static final int CODE_PAY_ORDER_VALIDATE_SUCCESS = 510057; //验证订单成功
        public static final int CODE_PAY_ORDER_VALIDATE_FAILED = 510058; //验证订单失败
        public static final int CODE_PAY_REFRESHTOKEN_EXPIRED = 510059; //渠道refreshtoken过期
        public static final int CODE_PAY_TOKEN_EXPIRED = 510060; //登录态token过期
        public static final int CODE_PAY_ORDER_CREATE_FAILED = 510048; //创建订单失败
        public static final int CODE_PAY_ORDER_CREATE_SUCCESS = 510049; //创建订单成功
    }

    /**
     * Login channel ids. Values 1 and 4 are reused by the pay ids below, so a bare number does not
     * show whether it is a login channel or a pay channel.
     */
    public static final int USER_GOOGLE = 1;
    public static final int USER_WECHAT = 4;
    public static final int USER_TENCENTQQ = 5;
    public static final int USER_FACEBOOK = 9;
    public static final int USER_XIAOMI = 10;
    public static final int USER_PLATFORM = 13;
    public static final int USER_DEVICE_VISITOR = 101;
    /**
     * The plain visitor id is 100 and the device visitor id is 101; isVisitor accepts both.
     */
    public static final int USER_VISITOR = 100;
    public static final int USER_SIGN_IN_CUSTOM = 22;
    public static final int USER_SIGN_IN_PHONE = 23;

    /**
     * True for exactly the two visitor ids. For example, 101 gives true and 10 (USER_XIAOMI) gives
     * false.
     */
    public static boolean isVisitor(int channelId) {
        return channelId == Constants.USER_VISITOR || channelId == Constants.USER_DEVICE_VISITOR;
    }

    /**
     * Pay channel ids. PAY_GOOGLEPAY and PAY_WEPAY share the values of USER_GOOGLE and
     * USER_WECHAT.
     */
    public static final int PAY_GOOGLEPAY = 1;
    public static final int PAY_WEPAY = 4;
    public static final int PAY_ALIPAY = 11;

}
