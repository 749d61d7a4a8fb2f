/*
 * Wraps a Play Billing BillingClient for one Activity. The constructor builds the client with this
 * object as the purchase listener and opens a connection. Each request goes through
 * executeServiceRequest, which runs it at once when isServiceConnected is set and otherwise opens
 * a connection and runs it after a successful setup. startPurchaseFlow records the SKU and product
 * being bought, and onPurchasesUpdated later reads that pair to decide whether to consume a
 * one-time item before reporting it or to report it directly. Outcomes reach the caller only
 * through BillingUpdatesListener, and destroy ends the connection and drops the client, listener
 * and activity.
 */
package com.application.xeropan.shop.logic;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.PurchaseFlowEvent;
import com.application.xeropan.models.dto.ProductInfoDTO;

import java.util.List;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";
    /**
     * Sentinel held in billingClientResponseCode until the first setup result arrives; any real
     * billing response code is stored over it.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;

    /**
     * Set once in the constructor and nulled only by destroy, which is why each request path
     * checks it for null first.
     */
    private BillingClient billingClient;

    /**
     * Both flow fields are written together by the purchase-flow runnable just before
     * launchBillingFlow and read in onPurchasesUpdated to pair incoming purchases with what was
     * bought; nothing here clears them, so they keep the last launched flow.
     */
    private ProductInfoDTO productInPurchaseFlow;
    private SkuDetails skuInPurchaseFlow;

    /**
     * True once the initial billing setup has completed.
     */
    private boolean setupFinished;
    /**
     * Set true on a successful setup and false on disconnect; executeServiceRequest and the query
     * methods use it to choose between running now, reconnecting, or returning nothing.
     */
    private boolean isServiceConnected;
    private Activity activity;
    private BillingUpdatesListener billingUpdatesListener;
    /**
     * Last setup response code seen by any connection attempt, exposed through
     * getBillingClientResponseCode.
     */
    private int billingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConnectionStateChange(boolean isConnected);

        void onProductPurchased(Purchase purchase, ProductInfoDTO productInfo, SkuDetails sku);

        /**
         * isChange is true when the cancelled SKU had a non-empty free trial period, as computed
         * in onPurchasesUpdated.
         */
        void onPurchaseCancelled(boolean isChange);

        /**
         * Receives raw billing response codes from setup, launch, consume and purchase-update
         * failures.
         */
        void onError(int billingResponseCode);
    }

    /**
     * Keeps the activity for launchBillingFlow and starts the first connection right away, so
     * requests made before setup completes wait on their own connection attempts.
     */
    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        Log.d(TAG, "Creating Billing client.");
        this.activity = activity;
        billingUpdatesListener = updatesListener;
        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        builder.setListener(this);
        builder.enablePendingPurchases();
        billingClient = builder.build();

        Log.d(TAG, "Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startServiceConnection(()-> {
            // Notifying the listener that billing client is ready
            if (billingUpdatesListener != null) {
                // setupFinished lets onBillingClientSetupFinished fire at most once; if this
                // success path runs again it reports the current connection state instead.
                if (!setupFinished) {
                    billingUpdatesListener.onBillingClientSetupFinished();
                    setupFinished = true;
                    Log.d(TAG, "Setup successful.");
                }else {
                    billingUpdatesListener.onConnectionStateChange(this.isServiceConnected);
                }
            }
        });
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // With no listener there is nowhere to report results, so purchases are neither consumed
        // nor reported; this is also the state after a successful destroy.
        if (billingUpdatesListener == null) {
            return;
        }

        // Code 0 is BillingResponseCode.OK. Every purchase in the list is paired with the same
        // recorded SKU and product; if no flow was started, skuInPurchaseFlow is null and the
        // purchases are skipped with no callback.
        if (result.getResponseCode() == 0 && purchases != null && purchases.size() > 0) {
            Log.d(TAG, "onPurchasesUpdated() - user purchased the subscription");
            for (Purchase purchase : purchases) {
                if(skuInPurchaseFlow != null) {
                    // "inapp" is the one-time product type: those purchases are consumed first and
                    // reported only from the consume callback, while any other type, such as a
                    // subscription, is reported at once.
                    if (skuInPurchaseFlow.getType().equals("inapp")){
                        consumeInAppProduct(purchase, this.productInPurchaseFlow, this.skuInPurchaseFlow);
                    }else{
                        billingUpdatesListener.onProductPurchased(purchase, this.productInPurchaseFlow, skuInPurchaseFlow);
                    }

                }
            }

        } else if (result.getResponseCode() == 1) {
            // Code 1 is BillingResponseCode.USER_CANCELED.
            Log.d(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            // True only when a flow was started and its free trial period is non-empty. A cancel with no
            // flow started reports false.
            boolean isChange = skuInPurchaseFlow != null && !skuInPurchaseFlow.getFreeTrialPeriod().isEmpty() ;
            billingUpdatesListener.onPurchaseCancelled(isChange);
        } else {
            // Any other code, including 0 with a null or empty purchase list, is passed to onError
            // unchanged.
            Log.d(TAG, "onPurchasesUpdated() got unknown resultCode: " + result.getResponseCode());
            Log.d(TAG, "onPurchasesUpdated() got debug message: " + result.getDebugMessage());
            billingUpdatesListener.onError(result.getResponseCode());
        }
    }

    /**
     * Queries details for the given SKU ids and type once connected; the listener gets the raw
     * result and list, and is never called if the client is gone or setup fails, in which case
     * setup reports through onError.
     */
    public void querySkuDetailsAsync(final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        // Specify a runnable to start when connection to Billing client is established
        Runnable executeOnConnectedService = () -> {
            if (billingClient != null) {
                SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
                paramsBuilder.setSkusList(skuList);
                paramsBuilder.setType(itemType);
                SkuDetailsParams params = paramsBuilder.build();
                billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
                    if (listener != null) {
                        listener.onSkuDetailsResponse(billingResult,skuDetailsList);
                    }
                });
            }
        };

        executeServiceRequest(executeOnConnectedService);
    }

    /**
     * Start a purchase or subscription replace flow
     */
    public void startPurchaseFlow( SkuDetails skuDetails, ProductInfoDTO productInfo) {
        // Specify a runnable to start when connection to Billing client is established
        Log.d(TAG, "Launching in-app purchase flow.");
        // The SKU and product are recorded before launchBillingFlow because the purchase result
        // arrives later in onPurchasesUpdated, which needs them to decide how to report it.
        Runnable purchaseFlowRequest = () -> {
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            builder.setSkuDetails(skuDetails);
            BillingFlowParams purchaseParams = builder.build();
            skuInPurchaseFlow = skuDetails;
            productInPurchaseFlow = productInfo;
            if (billingClient != null) {
                int responseCode = billingClient.launchBillingFlow(activity, purchaseParams).getResponseCode();
                // A non-zero launch code goes to onError; only a successful launch posts a
                // PurchaseFlowEvent on the ServiceBus.
                if (0 != responseCode) {
                    if (billingUpdatesListener != null) {
                        billingUpdatesListener.onError(responseCode);
                    }
                } else {
                    PurchaseFlowEvent purchaseFlowEvent = new PurchaseFlowEvent();
                    ServiceBus.triggerEvent(purchaseFlowEvent);
                }
            }
        };

        executeServiceRequest(purchaseFlowRequest);
    }

    /**
     * Consumes a one-time purchase by its token so it can be bought again; the purchase is
     * reported as bought only when the consume returns 0, otherwise the consume code goes to
     * onError. A null purchase does nothing.
     */
    private void consumeInAppProduct(final Purchase purchase, ProductInfoDTO productInfo, SkuDetails skuDetails) {
        if( purchase != null){
            ConsumeParams.Builder builder = ConsumeParams.newBuilder();
            builder.setPurchaseToken(purchase.getPurchaseToken());
            final ConsumeParams consumeParams = builder.build();
            final ConsumeResponseListener listener =
                    (billingResult, outToken) -> {
                        if (billingResult.getResponseCode() == 0) {
                            // Handle the success of the consume operation.
                            if (billingUpdatesListener != null) {
                                billingUpdatesListener.onProductPurchased(purchase, productInfo, skuDetails);
                            }
                        }else{
                            if (billingUpdatesListener != null) {
                                billingUpdatesListener.onError(billingResult.getResponseCode());
                            }
                        }
                    };

            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * The request is built only when the purchase state is 1 and it is not acknowledged yet. Otherwise nothing runs and
     * acknowledgeNonConsumeListener is never called.
     */
    void acknowledgePurchase(final Purchase purchase, final AcknowledgePurchaseResponseListener acknowledgeNonConsumeListener) {
        if (purchase != null && purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
            Runnable acknowledgeRequest = () -> {
                AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                builder.setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgePurchaseParams acknowledgePurchaseParams = builder.build();
                if (billingClient != null) {
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeNonConsumeListener);
                }
            };

            // Unlike the other requests this always opens a new connection rather than going
            // through executeServiceRequest, so the acknowledge runs only from a successful setup
            // callback.
            startServiceConnection(acknowledgeRequest);
        }
    }

    /**
     * Central gate for requests: when not connected, the runnable waits for a new connection to
     * report success and is dropped if that setup fails, the failure going to onError.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (isServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect.
            startServiceConnection(runnable);
        }
    }

    /**
     * Clear the resources
     */
    public void destroy() {
        Log.d(TAG, "Destroying the manager.");
        // Fields are cleared only when billingClient.isReady() is true. Otherwise the client, listener
        // and activity stay set.
        if(billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
            billingUpdatesListener = null;
            activity = null;
        }
    }

    /**
     * Synchronous lookup of cached one-time purchases; returns null instead of reconnecting when
     * not connected, so callers must handle null.
     */
    public Purchase.PurchasesResult queryInappSubscriptions(){
        if(billingClient != null && isServiceConnected) {
            return billingClient.queryPurchases("inapp");
        }

        return null;
    }

    /**
     * Same as queryInappSubscriptions but for the "subs" type.
     */
    Purchase.PurchasesResult queryCachedSubsPurchase() {
        if(billingClient != null && isServiceConnected) {
            return billingClient.queryPurchases("subs");
        }

        return null;
    }

    /**
     * Asks for subscription purchase history; when not connected nothing is sent and the listener
     * is never called.
     */
    public void queryPurchaseListAsync(PurchaseHistoryResponseListener listener) {
        if(billingClient != null && isServiceConnected) {
            billingClient.queryPurchaseHistoryAsync("subs", listener);
        }
    }

    /**
     * Opens a connection whose setup callback stores the response code, marks the service
     * connected on code 0 and then runs executeOnSuccess; a non-zero code goes to onError and
     * executeOnSuccess is dropped. Does nothing once the client has been destroyed.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        if(billingClient != null) {
            Runnable runnable = () -> {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        Log.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
                        Log.d(TAG, "Setup finished. Debug message: " + billingResult.getDebugMessage());
                        billingClientResponseCode = billingResult.getResponseCode();

                        if (billingResult.getResponseCode() == 0) {
                            isServiceConnected = true;
                            if (executeOnSuccess != null) {
                                executeOnSuccess.run();
                            }
                        } else if (billingUpdatesListener != null) {
                            billingUpdatesListener.onError(billingResult.getResponseCode());
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // A disconnect only clears the flag and notifies; the next request through
                        // executeServiceRequest reconnects.
                        isServiceConnected = false;
                        if (billingUpdatesListener != null) {
                            billingUpdatesListener.onConnectionStateChange(false);
                        }
                    }
                });
            };

            // The connection is started on the calling thread; the runnable wrapper adds no
            // deferral.
            runnable.run();
        }
    }

    public int getBillingClientResponseCode() {
        return billingClientResponseCode;
    }
}
