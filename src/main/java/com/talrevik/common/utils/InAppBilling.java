package com.talrevik.common.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One Google Play purchase over In-app Billing v3: buys a product, or first consumes the copy
 * the user already owns. Results go to the listener.
 */
public class InAppBilling {

    public interface InAppBillingListener {
        void inAppBillingBuySuccess(String signature, String purchaseData, String extData);

        void inAppBillingItemAlreadyOwned();

        void inAppBillingCanceled();

        void inAppBillingConsumeSuccess();

        void inAppBillingItemNotOwned();

        void inAppBillingFailure(String reason);
    }

    private static final int API_VERSION = 3;
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    private final Activity activity;
    private final InAppBillingListener listener;
    private final int requestCode;

    private IInAppBillingService service;
    private ServiceConnection connection;
    /** True from startServiceConnection until its request has been sent. */
    private boolean pending;
    private String itemType;
    private String productId;
    private String developerPayload;
    private boolean consumeFirst;

    /**
     * publicKey is the app's Play licence key. Purchases are not checked with it here: the
     * signature goes to the server with the order, which confirms it.
     */
    public InAppBilling(Activity activity, InAppBillingListener listener, String publicKey, int requestCode) {
        this.activity = activity;
        this.listener = listener;
        this.requestCode = requestCode;
    }

    /**
     * Buys productId, or with consumeFirst consumes the owned copy of it. Binds the Play billing
     * service first unless it is already bound.
     */
    public void startServiceConnection(String itemType, String productId, String developerPayload, boolean consumeFirst) {
        this.itemType = itemType;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.consumeFirst = consumeFirst;
        this.pending = true;
        if (service != null) {
            sendRequest();
            return;
        }
        if (connection != null) {
            // bound, not yet connected: onServiceConnected sends the request
            return;
        }

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        if (activity.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            pending = false;
            listener.inAppBillingFailure("Google Play billing is not available on this device");
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                sendRequest();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        // When this fails the connection is kept, so that dispose still unbinds it.
        if (!activity.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            pending = false;
            listener.inAppBillingFailure("Could not connect to Google Play billing");
        }
    }

    private void sendRequest() {
        if (!pending) {
            return;
        }
        pending = false;
        try {
            if (consumeFirst) {
                consume();
            } else {
                buy();
            }
        } catch (RemoteException | JSONException | IntentSender.SendIntentException e) {
            listener.inAppBillingFailure("Google Play billing error: " + e.getMessage());
        }
    }

    private void buy() throws RemoteException, IntentSender.SendIntentException {
        Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, activity.getPackageName(),
                productId, itemType, developerPayload);
        int response = getResponseCode(buyIntentBundle);
        if (response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
            listener.inAppBillingItemAlreadyOwned();
        } else if (response == BILLING_RESPONSE_RESULT_OK) {
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                    new Intent(), 0, 0, 0);
        } else {
            listener.inAppBillingFailure("Purchase could not start (response " + response + ")");
        }
    }

    /** Consumes the owned purchase of productId, looking through every page of owned items. */
    private void consume() throws RemoteException, JSONException {
        String purchaseToken = null;
        String continuationToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, activity.getPackageName(), itemType,
                    continuationToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.inAppBillingFailure("Owned items could not be read (response " + response + ")");
                return;
            }
            ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            for (int i = 0; items != null && i < items.size() && purchaseToken == null; i++) {
                if (productId.equals(items.get(i))) {
                    purchaseToken = new JSONObject(data.get(i)).getString("purchaseToken");
                }
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (purchaseToken == null && continuationToken != null);

        if (purchaseToken == null) {
            listener.inAppBillingItemNotOwned();
            return;
        }
        int response = service.consumePurchase(API_VERSION, activity.getPackageName(), purchaseToken);
        if (response == BILLING_RESPONSE_RESULT_OK) {
            listener.inAppBillingConsumeSuccess();
        } else {
            listener.inAppBillingFailure("The owned item could not be consumed (response " + response + ")");
        }
    }

    /** Hands on the result of the Play purchase screen started for the request code. */
    public void onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null
                && getResponseCode(data.getExtras()) == BILLING_RESPONSE_RESULT_OK) {
            listener.inAppBillingBuySuccess(data.getStringExtra("INAPP_DATA_SIGNATURE"),
                    data.getStringExtra("INAPP_PURCHASE_DATA"), developerPayload);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.inAppBillingCanceled();
        } else {
            listener.inAppBillingFailure("Purchase failed");
        }
    }

    public void dispose() {
        pending = false;
        if (connection != null) {
            activity.unbindService(connection);
            connection = null;
        }
        service = null;
    }

    /** RESPONSE_CODE of a billing answer; Play sends it as an int or a long, and none means OK. */
    private static int getResponseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        return code instanceof Number ? ((Number) code).intValue() : BILLING_RESPONSE_RESULT_OK;
    }
}
