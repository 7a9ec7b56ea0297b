/*
 * Keeps a local SQLite ledger of in-app purchases so their server confirmation can be retried.
 * addPurchaseData stores a purchase with status 0. checkUnConfirmPurchaseData reads a user's
 * status-0 rows and sends each one to PaymentClient.confirmOrder. When the response parses, the
 * row with the returned orderId is set to status 1. A purchase analytics event is also sent when
 * the errorCode is 0. init must run first; until then every database method does nothing.
 */
package com.talrevik.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talrevik.sdk.api.PaymentClient;
import com.talrevik.sdk.center.analytics.AnalyticsEvents;
import com.talrevik.sdk.utils.SDKUtils;
import com.talrevik.user.bean.Payment;
import com.talrevik.user.bean.RCPaymentParams;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class InAppBillingUtil {
    private static final String IAP_DATABASE_NAME = "RCSDKDATA.db";
    private static final String IAP_TABLE_NAME = "tb_iap_transaction";
    private static final String TAG = "InAppBillingUtil";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile InAppBillingUtil _instance;
    private Context context;
    private IAPSQLiteOpenHelper iapSQLiteOpenHelper;
    /**
     * Gate for every database method; set once by init.
     */
    private boolean inited = false;

    /**
     * Schema version 1. orderId is UNIQUE, so a second insert with the same orderId fails.
     */
    private class IAPSQLiteOpenHelper extends SQLiteOpenHelper {
        public IAPSQLiteOpenHelper(Context context) {
            super(context, InAppBillingUtil.IAP_DATABASE_NAME, null, 1);
        }

        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS tb_iap_transaction (id INTEGER PRIMARY KEY AUTOINCREMENT,uid VARCHAR(10),serverId INTEGER,cpOrderId VARCHAR(255),gameGoodsId VARCHAR(255),goodsPrice FLOAT,goodsPriceUnit VARCHAR(10),extData TEXT,orderId VARCHAR(32) UNIQUE,purchaseData TEXT,purchaseCode VARCHAR(255),status INTEGER)");
        }

        /**
         * An upgrade drops the table and creates it again, so any unconfirmed rows are lost.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS tb_iap_transaction");
            onCreate(db);
        }
    }

    public static InAppBillingUtil getInstance() {
        if (_instance == null) {
            synchronized (InAppBillingUtil.class) {
                if (_instance == null) {
                    _instance = new InAppBillingUtil();
                }
            }
        }
        return _instance;
    }

    /**
     * The first context wins. Later calls are ignored, even with a different context.
     */
    public void init(Context context) {
        if (!this.inited) {
            this.context = context;
            this.iapSQLiteOpenHelper = new IAPSQLiteOpenHelper(this.context);
            this.inited = true;
        }
    }

    /**
     * Rows start at status 0, which means unconfirmed. A failure such as a duplicate orderId is
     * only logged, and the existing row stays as it was.
     */
    public void addPurchaseData(RCPaymentParams paymentParams) {
        if (this.inited) {
            try {
                this.iapSQLiteOpenHelper.getReadableDatabase().execSQL("INSERT INTO tb_iap_transaction (uid,serverId,cpOrderId,gameGoodsId,goodsPrice,goodsPriceUnit,extData,orderId,purchaseData,purchaseCode,status) VALUES (?,?,?,?,?,?,?,?,?,?,?)", new Object[]{paymentParams.getUid(), paymentParams.getServerId(), paymentParams.getCpOrderId(), paymentParams.getGameGoodsId(), paymentParams.getGoodsPrice(), paymentParams.getGoodsPriceUnit(), paymentParams.getExtData(), paymentParams.getOrderId(), paymentParams.getPurchaseData(), paymentParams.getPurchaseCode(), 0});
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Marks a row as confirmed. An orderId with no matching row updates nothing.
     */
    public void updatePurchaseData(String orderId) {
        if (this.inited) {
            try {
                this.iapSQLiteOpenHelper.getReadableDatabase().execSQL("UPDATE tb_iap_transaction SET status=? WHERE orderId=?", new Object[]{1, orderId});
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Each status-0 row for this uid is rebuilt into an RCPaymentParams and sent for confirmation.
     * The requests only start inside the loop, so their responses may come back after the cursor
     * is closed.
     */
    public void checkUnConfirmPurchaseData(String uid) {
        if (this.inited) {
            try {
                Cursor cursor = this.iapSQLiteOpenHelper.getReadableDatabase().rawQuery("SELECT * FROM tb_iap_transaction WHERE uid=? and status=0", new String[]{uid});
                while (cursor.moveToNext()) {
                    RCPaymentParams paymentParams = new RCPaymentParams();
                    paymentParams.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    paymentParams.setServerId(cursor.getString(cursor.getColumnIndex("serverId")));
                    paymentParams.setCpOrderId(cursor.getString(cursor.getColumnIndex("cpOrderId")));
                    paymentParams.setGameGoodsId(cursor.getString(cursor.getColumnIndex("gameGoodsId")));
                    paymentParams.setGoodsPrice(cursor.getFloat(cursor.getColumnIndex("goodsPrice")));
                    paymentParams.setGoodsPriceUnit(cursor.getString(cursor.getColumnIndex("goodsPriceUnit")));
                    paymentParams.setExtData(cursor.getString(cursor.getColumnIndex("extData")));
                    paymentParams.setOrderId(cursor.getString(cursor.getColumnIndex("orderId")));
                    paymentParams.setPurchaseData(cursor.getString(cursor.getColumnIndex("purchaseData")));
                    paymentParams.setPurchaseCode(cursor.getString(cursor.getColumnIndex("purchaseCode")));
                    doConfirmPurchaseData(paymentParams);
                }
                cursor.close();
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
    }

    /**
     * The request carries the current user's id and token, not the row's uid, and payStatus is
     * always "0".
     */
    private void doConfirmPurchaseData(final RCPaymentParams paymentParams) {
        HashMap<String, String> params = Maps.newHashMap();
        params.put("userId", UserDataUtil.getInstance().getCurUid());
        params.put("appid", SDKUtils.getInstance().getInfo().getAppId());
        params.put("orderId", paymentParams.getOrderId());
        params.put("payStatus", "0");
        params.put("goodsId", paymentParams.getGameGoodsId());
        params.put("transactionNumber", paymentParams.getPurchaseCode());
        params.put("purchaseData", String.valueOf(paymentParams.getPurchaseData()));
        params.put("package", DeviceUtil.getPackageName(this.context));
        params.put("access_token", UserDataUtil.getInstance().getCurUser().getToken());
        // Signed through getParamsWithMap, which also adds "language" when it is missing.
        RequestParams requestParams = HttpUtil.getParamsWithMap(params);
        Log.i(TAG, "确认订单信息:" + paymentParams.getOrderId());
        PaymentClient.confirmOrder(requestParams, new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i(TAG, "支付请求返回:" + response.toString());
                Payment payment = new Gson().fromJson(response.toString(), Payment.class);
                // The row updated is the one matching the orderId the server returned. It is set
                // to status 1 whatever the errorCode is. The analytics event takes the price and
                // goods id from the response, but the currency from the local row.
                if (payment != null) {
                    InAppBillingUtil.getInstance().updatePurchaseData(payment.getOrderId());
                    if (payment.getErrorCode() == 0) {
                        AnalyticsEvents.send(InAppBillingUtil.this.context, "com_talrevik_event_purchase", String.valueOf(payment.getPrice()), paymentParams.getGoodsPriceUnit(), payment.getGoodsId());
                    }
                }
            }

            // The failure callbacks only call through to the parent, so the row stays at status 0
            // and is sent again on the next check.
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }
}
