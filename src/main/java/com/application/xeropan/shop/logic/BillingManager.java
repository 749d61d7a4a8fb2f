package com.application.xeropan.shop.logic;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.a;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.i_2;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.l_2;
import com.android.billingclient.api.m_2;
import com.android.billingclient.api.n;
import com.android.billingclient.api.o;
import com.android.billingclient.api.p;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.PurchaseFlowEvent;
import com.application.xeropan.models.dto.ProductInfoDTO;

import java.util.List;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
public class BillingManager implements m_2 {

    /**
     * Tag shared by every log line of this manager.
     */
    private static final String TAG = "BillingManager";
    /**
     * Value of billingClientResponseCode until the first setup callback arrives.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;

    private c_2 billingClient;

    private ProductInfoDTO productInPurchaseFlow;
    private n skuInPurchaseFlow;

    /**
     * True once the initial billing setup has completed.
     */
    private boolean setupFinished;
    private boolean isServiceConnected;
    private Activity activity;
    private BillingUpdatesListener billingUpdatesListener;
    /**
     * Holds the code from the most recent setup callback. A disconnect does not reset it, so it
     * can read 0 while isServiceConnected is false.
     */
    private int billingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConnectionStateChange(boolean isConnected);

        void onProductPurchased(j_2 purchase, ProductInfoDTO productInfo, n sku);

        void onPurchaseCancelled(boolean isChange);

        void onError(int billingResponseCode);
    }

    /**
     * The client is built at once, but only the setup callback below marks the connection usable.
     */
    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        Log.d(TAG, "Creating Billing client.");
        this.activity = activity;
        billingUpdatesListener = updatesListener;
        c_2.a builder = c_2.a(activity);
        builder.a(this);
        builder.b();
        billingClient = builder.a();

        Log.d(TAG, "Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startServiceConnection(()-> {
            // Notifying the listener that billing client is ready
            if (billingUpdatesListener != null) {
                // Only the first successful setup reports onBillingClientSetupFinished. Later
                // success callbacks on this same setup listener report a connection change, and
                // isServiceConnected is already true at that point.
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
    public void onPurchasesUpdated(g_2 result, List<j_2> purchases) {
        // With no listener there is nowhere to deliver results, so purchases that arrive after
        // destroy() are dropped.
        if (billingUpdatesListener == null) {
            return;
        }

        // A result code of 0 with a non-empty list is handled as a completed purchase. A code of 1
        // is handled as cancellation, and every other code goes to onError.
        if (result.b() == 0 && purchases != null && purchases.size() > 0) {
            Log.d(TAG, "onPurchasesUpdated() - user purchased the subscription");
            for (j_2 purchase : purchases) {
                // Purchases are routed by the details stored in startPurchaseFlow. If no flow was
                // started, they are skipped without any callback.
                if(skuInPurchaseFlow != null) {
                    // "inapp" items are consumed first and reported only after the consume
                    // succeeds. Any other type is reported at once.
                    if (skuInPurchaseFlow.f().equals("inapp")){
                        consumeInAppProduct(purchase, this.productInPurchaseFlow, this.skuInPurchaseFlow);
                    }else{
                        billingUpdatesListener.onProductPurchased(purchase, this.productInPurchaseFlow, skuInPurchaseFlow);
                    }

                }
            }

        } else if (result.b() == 1) {
            Log.d(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            // True only when a flow was started and its a() value is non-empty. A cancel with no
            // flow started reports false.
            boolean isChange = skuInPurchaseFlow != null && !skuInPurchaseFlow.a().isEmpty() ;
            billingUpdatesListener.onPurchaseCancelled(isChange);
        } else {
            Log.d(TAG, "onPurchasesUpdated() got unknown resultCode: " + result.b());
            Log.d(TAG, "onPurchasesUpdated() got debug message: " + result.a());
            billingUpdatesListener.onError(result.b());
        }
    }

    /**
     * Runs immediately when connected, otherwise after a reconnect. If setup fails, the listener
     * is never called and only onError fires.
     */
    public void querySkuDetailsAsync(final String itemType, final List<String> skuList, final p listener) {
        // Specify a runnable to start when connection to Billing client is established
        Runnable executeOnConnectedService = () -> {
            if (billingClient != null) {
                o.a paramsBuilder = o.c();
                paramsBuilder.a(skuList);
                paramsBuilder.a(itemType);
                o params = paramsBuilder.a();
                billingClient.a(params, (billingResult, skuDetailsList) -> {
                    if (listener != null) {
                        listener.a(billingResult,skuDetailsList);
                    }
                });
            }
        };

        executeServiceRequest(executeOnConnectedService);
    }

    /**
     * Start a purchase or subscription replace flow
     */
    public void startPurchaseFlow( n skuDetails, ProductInfoDTO productInfo) {
        // Specify a runnable to start when connection to Billing client is established
        Log.d(TAG, "Launching in-app purchase flow.");
        // The flow details are stored before launching so onPurchasesUpdated can route the result.
        // They are not cleared afterwards, so a later update reuses the last flow's details.
        Runnable purchaseFlowRequest = () -> {
            f_2.a builder = f_2.i();
            builder.a(skuDetails);
            f_2 purchaseParams = builder.a();
            skuInPurchaseFlow = skuDetails;
            productInPurchaseFlow = productInfo;
            if (billingClient != null) {
                int responseCode = billingClient.a(activity, purchaseParams).b();
                // PurchaseFlowEvent is posted only when the launch returns 0. Otherwise onError
                // receives the launch code.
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
     * A null purchase does nothing, and neither success nor error is reported.
     */
    private void consumeInAppProduct(final j_2 purchase, ProductInfoDTO productInfo, n skuDetails) {
        if( purchase != null){
            h_2.a builder = h_2.b();
            builder.a(purchase.f());
            final h_2 consumeParams = builder.a();
            final i_2 listener =
                    (billingResult, outToken) -> {
                        if (billingResult.b() == 0) {
                            // Handle the success of the consume operation.
                            if (billingUpdatesListener != null) {
                                billingUpdatesListener.onProductPurchased(purchase, productInfo, skuDetails);
                            }
                        }else{
                            if (billingUpdatesListener != null) {
                                billingUpdatesListener.onError(billingResult.b());
                            }
                        }
                    };

            billingClient.a(consumeParams, listener);
        }
    }

    /**
     * The request is built only when d() is 1 and i() is false. Otherwise nothing runs and
     * acknowledgeNonConsumeListener is never called.
     */
    void acknowledgePurchase(final j_2 purchase, final b_2 acknowledgeNonConsumeListener) {
        if (purchase != null && purchase.d() == 1 && !purchase.i()) {
            Runnable acknowledgeRequest = () -> {
                a.a_2 builder = a.b();
                builder.a(purchase.f());
                a acknowledgePurchaseParams = builder.a();
                if (billingClient != null) {
                    billingClient.a(acknowledgePurchaseParams, acknowledgeNonConsumeListener);
                }
            };

            // Always goes through a fresh setup rather than executeServiceRequest. The acknowledge
            // request therefore runs only after a new setup callback reports 0.
            startServiceConnection(acknowledgeRequest);
        }
    }

    /**
     * When not connected, the runnable is deferred until setup reports 0. On any other setup code
     * it is dropped.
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
        // Fields are cleared only when billingClient.b() is true. Otherwise the client, listener
        // and activity stay set.
        if(billingClient != null && billingClient.b()) {
            billingClient.a();
            billingClient = null;
            billingUpdatesListener = null;
            activity = null;
        }
    }

    /**
     * Returns null when there is no client or no live connection. Unlike executeServiceRequest,
     * this makes no reconnect attempt.
     */
    public j_2.a queryInappSubscriptions(){
        if(billingClient != null && isServiceConnected) {
            return billingClient.a("inapp");
        }

        return null;
    }

    j_2.a queryCachedSubsPurchase() {
        if(billingClient != null && isServiceConnected) {
            return billingClient.a("subs");
        }

        return null;
    }

    /**
     * When not connected, this returns without calling the listener at all.
     */
    public void queryPurchaseListAsync(l_2 listener) {
        if(billingClient != null && isServiceConnected) {
            billingClient.a("subs", listener);
        }
    }

    private void startServiceConnection(final Runnable executeOnSuccess) {
        if(billingClient != null) {
            Runnable runnable = () -> {
                billingClient.a(new e_2() {
                    @Override
                    public void onBillingSetupFinished(g_2 billingResult) {
                        Log.d(TAG, "Setup finished. Response code: " + billingResult.b());
                        Log.d(TAG, "Setup finished. Debug message: " + billingResult.a());
                        // Recorded before branching, so failed setups are also visible through
                        // getBillingClientResponseCode().
                        billingClientResponseCode = billingResult.b();

                        if (billingResult.b() == 0) {
                            // Only a code of 0 marks the service connected and runs the queued
                            // request.
                            isServiceConnected = true;
                            if (executeOnSuccess != null) {
                                executeOnSuccess.run();
                            }
                        } else if (billingUpdatesListener != null) {
                            billingUpdatesListener.onError(billingResult.b());
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // Later requests through executeServiceRequest will start a new connection
                        // because this flag is false.
                        isServiceConnected = false;
                        if (billingUpdatesListener != null) {
                            billingUpdatesListener.onConnectionStateChange(false);
                        }
                    }
                });
            };

            runnable.run();
        }
    }

    public int getBillingClientResponseCode() {
        return billingClientResponseCode;
    }
}
