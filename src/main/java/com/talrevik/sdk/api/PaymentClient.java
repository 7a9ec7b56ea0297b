/*
 * Posts order creation, order confirmation and third-party payment requests to fixed paths under
 * the service URL, with the response going to a JSON handler. It also returns two full URLs as
 * strings for callers that load them themselves rather than posting through this class.
 */
package com.talrevik.sdk.api;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talrevik.common.utils.HttpUtil;
import com.talrevik.sdk.utils.SDKUtils;

public class PaymentClient {

    /**
     * Read once at class initialization, so the SDK config must be ready before first use.
     */
    private static final String BASE_URL = SDKUtils.getInstance().getInfo().getConfig().getServiceURL();

    private static final String REG_ORDER_URL = "/order/regorder"; // 注册、生成订单
    private static final String CONFIRM_ORDER_URL = "/order/confirmorder"; // 确认订单状态
    private static final String REG_THIRDPAYMENT_URL = "/order/reqthirdpayment"; // 请求三方支付
    private static final String ORDER_LIST_VIEW_URL = "/order/orderlist"; // 订单列表

    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

    public static void registerOrder(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtil.post(getAbsoluteUrl(REG_ORDER_URL), params, responseHandler);
    }

    public static void confirmOrder(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtil.post(getAbsoluteUrl(CONFIRM_ORDER_URL), params, responseHandler);
    }

    public static void reqThirdPartyPayment(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtil.post(getAbsoluteUrl(REG_THIRDPAYMENT_URL), params, responseHandler);
    }

    /**
     * Returns the same URL that reqThirdPartyPayment posts to.
     */
    public static String getThirdPartyPaymentURL() {
        return getAbsoluteUrl(REG_THIRDPAYMENT_URL);
    }

    /**
     * The order list has no post method here, only its full URL.
     */
    public static String getOrderListViewURL() {
        return getAbsoluteUrl(ORDER_LIST_VIEW_URL);
    }

}
