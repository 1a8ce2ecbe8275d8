/*
 * Builds every server endpoint from one shared base url. A lazily created singleton holds the
 * base, and each endpoint method joins it to its own path segment. setBaseUrl must run before
 * endpoints are read, because each call reads the base at that moment and nothing is cached.
 */
package com.xiaomi.mgp.sdk.constants;

/**
 * The game server's URLs: the base url (SDK_SERVER_BASEURL or MiGameSdk.setServerBaseUrl) followed
 * by "/" and the name of the method that gives it, e.g. base + "/login".
 */
public class UrlPath {

    private static UrlPath instance;

    private String baseUrl = "";

    /**
     * The first call creates the instance, and every later call returns that same one.
     */
    public static UrlPath getInstance() {
        if (instance == null) {
            instance = new UrlPath();
        }
        return instance;
    }

    /**
     * The new base applies to every endpoint read after this call; strings returned earlier keep
     * the old base.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Joins base and path with one slash, e.g. base "b" and path "login" give "b/login"; a base
     * that already ends in a slash gets a second one.
     */
    private String url(String path) {
        return baseUrl + "/" + path;
    }

    /**
     * The literal alone decides the server path, so renaming an endpoint method does not change
     * the url it returns.
     */
    public String login() {
        return url("login");
    }

    public String refreshToken() {
        return url("refreshToken");
    }

    public String createOrder() {
        return url("createOrder");
    }

    public String queryOrder() {
        return url("queryOrder");
    }

    public String validateReceipt() {
        return url("validateReceipt");
    }

    public String fetchRealnameStratgy() {
        return url("fetchRealnameStratgy");
    }

    public String queryAccountBind() {
        return url("queryAccountBind");
    }

    public String queryAccountBindV3() {
        return url("queryAccountBindV3");
    }

    public String platformAccountBind() {
        return url("platformAccountBind");
    }

    public String queryPurchaseLimitsUrl() {
        return url("queryPurchaseLimitsUrl");
    }

    public String fetchConfigs() {
        return url("fetchConfigs");
    }

    public String reportPrivacyUrl() {
        return url("reportPrivacyUrl");
    }

    public String getVerifyCode() {
        return url("getVerifyCode");
    }

    public String getVerifyCodeV3() {
        return url("getVerifyCodeV3");
    }

    public String modifyBindInfoV3() {
        return url("modifyBindInfoV3");
    }

    public String verifyBindInfoV3() {
        return url("verifyBindInfoV3");
    }

    public String queryUserRealnameUrl() {
        return url("queryUserRealnameUrl");
    }

    public String verifyRealnameUrl() {
        return url("verifyRealnameUrl");
    }

    public String realnameAuthUrl() {
        return url("realnameAuthUrl");
    }

    public String updateMinorStateUrl() {
        return url("updateMinorStateUrl");
    }

    public String getAntiHeartbeatUrl() {
        return url("getAntiHeartbeatUrl");
    }

    public String getPrivacyDetailsPage() {
        return url("getPrivacyDetailsPage");
    }

    public String getRealnameManagementPage() {
        return url("getRealnameManagementPage");
    }

    public String getRealnameNoticePage() {
        return url("getRealnameNoticePage");
    }

    public String getRealnameGuardPage() {
        return url("getRealnameGuardPage");
    }
}
