/*
 * Stand-in for Google Play Billing's BillingClient (the Play Billing library is not served).
 * There is no store here: the client connects at once, knows the products listed in
 * com/android/billingclient/products.json on the class path, and answers unpaid: no purchase,
 * no purchase history, and every purchase flow ends as cancelled by the user. Callbacks come on
 * the main thread, as from the real client.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static final String PRODUCTS_FILE = "/com/android/billingclient/products.json";

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here; Play Billing uses it to bind to the store's service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Here setup always reports OK, and onBillingServiceDisconnected is never called.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(notConnected(), null));
            return;
        }
        try {
            List<SkuDetails> found = new ArrayList<>();
            JSONArray products = new JSONArray(readProductsFile());
            for (int i = 0; i < products.length(); i++) {
                SkuDetails skuDetails = new SkuDetails(products.getJSONObject(i).toString());
                if (skuDetails.getType().equals(params.getSkuType()) && params.getSkusList().contains(skuDetails.getSku())) {
                    found.add(skuDetails);
                }
            }
            mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found));
        } catch (IOException | JSONException e) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_UNAVAILABLE, e.toString()), null));
        }
    }

    /**
     * The flow starts, and the user leaves it without paying.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen opens here: a connected client returns OK, then posts USER_CANCELED
        // with no purchases to the listener.
        if (!ready) {
            return notConnected();
        }
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "The user cancelled the purchase."), null));
        return result(BillingResponseCode.OK, "");
    }

    /**
     * Consume and acknowledge answer ITEM_NOT_OWNED even when the client is not connected.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        mainHandler.post(() -> listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase has this token."), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase has this token.")));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(notConnected(), null);
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), Collections.emptyList());
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onPurchaseHistoryResponse(notConnected(), null));
            return;
        }
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), Collections.emptyList()));
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }

    /**
     * Play Billing reports a client that is not ready as SERVICE_DISCONNECTED (-1); this stub uses
     * SERVICE_UNAVAILABLE instead.
     */
    private static BillingResult notConnected() {
        return result(BillingResponseCode.SERVICE_UNAVAILABLE, "The billing client is not connected.");
    }

    private static String readProductsFile() throws IOException {
        try (InputStream in = BillingClient.class.getResourceAsStream(PRODUCTS_FILE)) {
            if (in == null) {
                throw new IOException(PRODUCTS_FILE + " is not on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Pending purchases are accepted; the stand-in has none.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Here build() accepts a null listener and pending purchases left off; Play Billing throws
         * in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
