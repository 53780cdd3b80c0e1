/*
 * Connects to Google Play Billing and reports the outcome to a Unity object through
 * UnitySendMessage. initialize builds the shared client and starts the connection. A successful
 * setup sends the success message and then requests the billing config. A non-empty country code
 * from that config is forwarded to Unity. Client, receiver name and instance live in the
 * companion, so all instances share them.
 */
package com.weltavan.billingbridge

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingConfigResponseListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.unity3d.player.UnityPlayer
import java.lang.ref.WeakReference

class PlayBilling(private val activity: Activity): BillingConfigResponseListener, PurchasesUpdatedListener {
    companion object {
        private const val LogTag = "billingbridge";

        /**
         * Name of the Unity object that gets every message; changeCallbackReceiver replaces it for
         * all instances.
         */
        private var UnityReceiver = "PlayBillingManager";

        private const val OnInitSuccessCallback = "OnInitSuccess";
        private const val OnInitFailedCallback = "OnInitFailed";
        private const val OnCountryCodeReceived = "OnCountryCodeReceived";

        /**
         * Held weakly, so a collected instance is rebuilt on the next getInstance call.
         */
        private var _instance: WeakReference<PlayBilling> = WeakReference(null);

        @JvmStatic
        fun getInstance(activity: Activity): PlayBilling {
            // The activity argument is used only when no live instance exists; otherwise the
            // cached instance keeps its own activity.
            return _instance.get() ?: PlayBilling(activity).apply {
                _instance.clear();
                _instance = WeakReference(this);
            };
        }

        /**
         * Must be set by initialize before createClientConnection or requestBillingConfig runs, or
         * the lateinit access throws.
         */
        private lateinit var _billingClient: BillingClient;
    }

    private fun createClientConnection() {
        Log.i(LogTag, "createClientConnection: Starting Billing Client connection.");

        _billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    onInitCompleted();
                } else {
                    onInitFailed();
                }
            }
            // A disconnect after a successful setup also reports init failure to Unity.
            override fun onBillingServiceDisconnected() {
                onInitFailed();
            }
        });
    }

    private fun onInitCompleted() {
        Log.i(LogTag, "onInitCompleted: init success.");

        UnityPlayer.UnitySendMessage(UnityReceiver, OnInitSuccessCallback, "");
        // The config is requested only after setup succeeds, because it needs a connected client.
        requestBillingConfig();
    }

    private fun onInitFailed() {
        Log.e(LogTag, "onInitFailed: init failed.");

        UnityPlayer.UnitySendMessage(UnityReceiver, OnInitFailedCallback, "");
    }

    private fun requestBillingConfig() {
        val billingConfigParams = GetBillingConfigParams.newBuilder().build();
        _billingClient.getBillingConfigAsync(billingConfigParams, this);
    }

    fun changeCallbackReceiver(receiver: String) {
        Log.i(LogTag, "changeCallbackReceiver: Set callback receiver.");

        UnityReceiver = receiver;
    }

    fun initialize() {
        _billingClient = BillingClient.newBuilder(activity)
            .setListener(this)
            .enablePendingPurchases()
            .build();

        createClientConnection();
    }

    override fun onBillingConfigResponse(billingResult: BillingResult, billingConfig: BillingConfig?) {
        // The response code is not checked, so only a null config or an empty country code stops
        // the message to Unity.
        if (billingConfig === null) {
            Log.w(LogTag, "onBillingConfigResponse: Billing config is null.");
            return;
        }

        val countryCode = billingConfig.countryCode;

        if (countryCode.isEmpty()) {
            Log.w(LogTag, "onBillingConfigResponse: billing config exists, but country code is empty.");
            return;
        }

        UnityPlayer.UnitySendMessage(UnityReceiver, OnCountryCodeReceived, countryCode);
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        Log.i(LogTag, "onPurchasesUpdated: purchases updated.");
    }
}
