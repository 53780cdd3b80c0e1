// Stand-in for the Play Billing library, with only what PlayBilling.kt calls. The billing service is not
// rebuilt: it connects where the Play Store app is installed, answers the country of the device's locale,
// and makes no purchase (unpaid). Listeners are called at once, on the caller's thread.
package com.android.billingclient.api

import android.content.Context
import android.content.pm.PackageManager

class BillingResult(val responseCode: Int);
class BillingConfig(val countryCode: String);
class Purchase;

class GetBillingConfigParams {
    class Builder {
        fun build() = GetBillingConfigParams();
    }
    companion object {
        fun newBuilder() = Builder();
    }
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult);
    fun onBillingServiceDisconnected();
}

interface BillingConfigResponseListener {
    fun onBillingConfigResponse(billingResult: BillingResult, billingConfig: BillingConfig?);
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?);
}

class BillingClient(private val context: Context) {
    object BillingResponseCode {
        const val OK = 0;
        const val BILLING_UNAVAILABLE = 3;
    }

    class Builder(private val context: Context) {
        // No purchase is ever made here, so the listener is never called.
        fun setListener(listener: PurchasesUpdatedListener) = this;
        fun enablePendingPurchases() = this;
        fun build() = BillingClient(context);
    }

    companion object {
        fun newBuilder(context: Context) = Builder(context);
    }

    fun startConnection(listener: BillingClientStateListener) {
        val code = try {
            context.packageManager.getPackageInfo("com.android.vending", 0);
            BillingResponseCode.OK;
        } catch (e: PackageManager.NameNotFoundException) {
            BillingResponseCode.BILLING_UNAVAILABLE;
        };
        listener.onBillingSetupFinished(BillingResult(code));
    }

    fun getBillingConfigAsync(params: GetBillingConfigParams, listener: BillingConfigResponseListener) {
        // The params are ignored and the device locale is used, whereas the real library gives the
        // country of the user's Play account and calls the listener asynchronously.
        val country = context.resources.configuration.locales[0].country;
        listener.onBillingConfigResponse(BillingResult(BillingResponseCode.OK), BillingConfig(country));
    }
}
