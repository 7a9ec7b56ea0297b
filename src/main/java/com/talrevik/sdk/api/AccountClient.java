/*
 * Maps each account operation onto its own fixed path under the configured service URL and posts
 * the caller's RequestParams there through HttpUtil.post. The operations cover SDK init,
 * registration, login, third-party binding, role data upload, password change and reset with
 * verification codes, device token registration and local-notification lookup. No method builds
 * parameters, waits or reads a response. The caller owns the params and gets the outcome through
 * the AsyncHttpResponseHandler it passes in. The base URL is read once, the first time the class
 * is used.
 */
package com.talrevik.sdk.api;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talrevik.common.utils.HttpUtil;
import com.talrevik.sdk.utils.SDKUtils;

/**
 * Package-private, so only code in com.talrevik.sdk.api can reach these endpoints directly.
 */
class AccountClient {

    /**
     * Evaluated during class initialization, so the SDK config must already be loaded before any
     * method here is first called. The value is then fixed for the life of the process, and later
     * config changes are not picked up.
     */
    private static final String BASE_URL = SDKUtils.getInstance().getInfo().getConfig().getServiceURL();

    private static final String USER_INIT = "/user/init";
    /**
     * Each path starts with '/' and is appended unchanged to BASE_URL.
     */
    private static final String QUICK_REG_URL = "/user/quickreg";
    private static final String REG_URL = "/user/reg";              // 注册接口
    private static final String BIND_THIRDPARTY_URL = "/user/bindthirdparty";   // 绑定第三方账号接口
    private static final String THIRDPARTY_URL = "/user/thirdpartyreg";   // 第三方登录接口
    private static final String BIND_URL = "/user/bind";            // 绑定传统账号
    private static final String LOGIN_URL = "/user/login";          // 正常登录接口
    private static final String QUICK_LOG_URL = "/user/quicklogin"; // 快速登录接口
    private static final String SET_EXTDATA_URL = "/user/extdata";  // 角色信息回传接口
    private static final String SEND_CODE_URL = "/user/sendcode";   // 发送验证码
    private static final String REVISE_PWD_URL = "/user/mofpwd";    // 修改密码
    private static final String RESET_PWD_URL = "/user/resetpwd";   // 重置密码
    private static final String CONFIRM_CODE_URL = "/user/confirmcode"; // 输入验证码
    private static final String REG_DEVICETOKEN_URL = "/user/devicetokenreg";    // 推送，注册devicetoken
    private static final String GET_LOCAL_NOTIFICATION_BY_TYPE = "/user/localnotificationbytype";   // 获取本地推送
    private static final String GET_LOCAL_NOTIFICATION_BY_ID = "/user/localnotificationbyid";   // 获取本地推送

    /**
     * Plain string concatenation with no separator handling; a base ending in "svc" plus
     * "/user/login" gives "svc/user/login".
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

    /**
     * Every method below follows the same pattern: resolve one path, then hand params and handler
     * to HttpUtil.post; none of them touch the params or the handler.
     */
    public static void sdkInit(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        HttpUtil.post(getAbsoluteUrl(USER_INIT), params, responseHandler);
    }

    public static void quickRegisterUser(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        HttpUtil.post(getAbsoluteUrl(QUICK_REG_URL), params, responseHandler);
    }

    public static void registerUser(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        HttpUtil.post(getAbsoluteUrl(REG_URL), params, responseHandler);
    }

    // 绑定3方账号信息
    public static void bindThirdParty(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        HttpUtil.post(getAbsoluteUrl(BIND_THIRDPARTY_URL), params, responseHandler);
    }

    // 第三方登录接口
    public static void loginWithThirdParty(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        HttpUtil.post(getAbsoluteUrl(THIRDPARTY_URL), params, responseHandler);
    }

    // 登录接口
    public static void userLogin(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        HttpUtil.post(getAbsoluteUrl(LOGIN_URL), params, responseHandler);
    }

    public static void quickLogin(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        HttpUtil.post(getAbsoluteUrl(QUICK_LOG_URL), params, responseHandler);
    }

    // 绑定账号
    public static void userBind(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        HttpUtil.post(getAbsoluteUrl(BIND_URL), params, responseHandler);
    }

    // 角色信息回传
    public static void setExtData(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        HttpUtil.post(getAbsoluteUrl(SET_EXTDATA_URL), params, responseHandler);
    }

    // 修改密码
    public static void revisePassword(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        HttpUtil.post(getAbsoluteUrl(REVISE_PWD_URL), params, responseHandler);
    }

    // 发送短信验证码，用以找回密码
    public static void sendResetPasswordCode(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Sending, confirming and resetting are three separate requests to three paths, and
        // nothing in this class ties them together or enforces an order.
        HttpUtil.post(getAbsoluteUrl(SEND_CODE_URL), params, responseHandler);
    }

    // 重置密码
    public static void resetPassword(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        HttpUtil.post(getAbsoluteUrl(RESET_PWD_URL), params, responseHandler);
    }

    // 输入验证码
    public static void confirmResetPasswordCode(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        HttpUtil.post(getAbsoluteUrl(CONFIRM_CODE_URL), params, responseHandler);
    }

    public static void regDeviceToken(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        HttpUtil.post(getAbsoluteUrl(REG_DEVICETOKEN_URL), params, responseHandler);
    }

    /**
     * The by-type and by-id lookups differ only in the path they post to; the params decide which
     * notification the server returns.
     */
    public static void getLocalNotificationByType(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        HttpUtil.post(getAbsoluteUrl(GET_LOCAL_NOTIFICATION_BY_TYPE), params, responseHandler);
    }

    public static void getLocalNotificationById(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        HttpUtil.post(getAbsoluteUrl(GET_LOCAL_NOTIFICATION_BY_ID), params, responseHandler);
    }
}
