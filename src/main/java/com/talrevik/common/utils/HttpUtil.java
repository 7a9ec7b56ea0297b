/*
 * Wrapper over the loopj HTTP clients. On a thread without a Looper it uses the blocking client,
 * and otherwise the async one. Each get or post first sets a fresh User-Agent header. It also
 * parses "a=b&c=d" strings into maps, and builds request params signed with an MD5 over the values
 * in sorted key order.
 */
package com.talrevik.common.utils;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.talrevik.sdk.utils.SDKUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

public class HttpUtil {
    /**
     * Both clients are shared statics, so a header added to one stays on it for every later
     * request.
     */
    public static final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    private static final AsyncHttpClient syncHttpClient = new SyncHttpClient();

    public static void get(String url, RequestParams requestParams, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        getClient().get(url, requestParams, asyncHttpResponseHandler);
    }

    public static void post(String url, RequestParams requestParams, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        getClient().post(url, requestParams, asyncHttpResponseHandler);
    }

    private static AsyncHttpClient getClient() {
        AsyncHttpClient httpClient;
        // The async client delivers its callbacks through a Looper. A thread without one therefore
        // gets the synchronous client, which runs the request on the calling thread.
        if (Looper.myLooper() == null) {
            httpClient = syncHttpClient;
        } else {
            httpClient = asyncHttpClient;
        }
        httpClient.addHeader("User-Agent", DeviceUtil.getUserAgent(SDKUtils.getInstance().appContext));
        return httpClient;
    }

    /**
     * Example: "a=1&b=&c&x=p=q" gives {a=1, b="", c="", x="p=q"}. The split limit of 2 keeps later
     * "=" signs inside the value, and a repeated key overwrites the earlier one. A null or empty
     * url gives an empty map.
     */
    public static Map<String, String> getURLParams(String url) {
        Map<String, String> map = new HashMap();
        if (url == null || url.equals("")) {
            return map;
        }
        String[] params = url.split("[&]");
        for (String param : params) {
            String[] p = param.split("[=]", 2);
            if (p == null || p.length <= 1) {
                if (p != null && p.length == 1) {
                    map.put(p[0], "");
                }
            } else {
                map.put(p[0], p[1]);
            }
        }
        return map;
    }

    /**
     * Adds "language" to the caller's own map when it is missing. The TreeMap sorts the keys, so
     * the signature does not depend on insertion order. For {b=2, a=1} the values join as "12",
     * the signing key is appended, and the MD5 of that becomes "sign".
     */
    public static RequestParams getParamsWithMap(Map<String, String> paramsMap) {
        if (!paramsMap.containsKey("language")) {
            paramsMap.put("language", ResourceUtil.getCurrentLanguage());
        }
        RequestParams requestParams = new RequestParams();
        Set<Entry<String, String>> entrySet = new TreeMap(paramsMap).entrySet();
        StringBuilder sb = new StringBuilder();
        for (Entry<String, String> entry : entrySet) {
            String key = entry.getKey();
            String val = entry.getValue();
            requestParams.add(key, val);
            sb.append(val);
        }
        // sign: md5 of the values in key order followed by the signing key
        requestParams.add("sign", Hash.md5(sb.append("YOUR_SIGN_KEY").toString()));
        return requestParams;
    }
}
