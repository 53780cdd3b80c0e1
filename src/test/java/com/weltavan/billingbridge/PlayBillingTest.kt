/*
 * Tests PlayBilling under Robolectric against the billing and Unity stubs by reading what was
 * logged under the Unity tag, which is every message Unity would receive. Each test builds a fresh
 * Activity, and whether the Play Store package is installed decides if the stub connection
 * succeeds.
 */
package com.weltavan.billingbridge

import android.app.Activity
import android.content.pm.PackageInfo
import com.android.billingclient.api.BillingResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * Installing a com.android.vending package in the shadow package manager makes the stub's
 * startConnection answer OK; without it the stub answers BILLING_UNAVAILABLE.
 */
fun newActivity(playStore: Boolean): Activity {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get();
    if (playStore) {
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending"; });
    }
    return activity;
}

@RunWith(RobolectricTestRunner::class)
class PlayBillingTest {
    private fun messages() = ShadowLog.getLogsForTag("Unity").map { it.msg };

    private fun start(playStore: Boolean): PlayBilling {
        val bridge = PlayBilling(newActivity(playStore));
        // Two receivers are set before initialize so the assertions show that only the last name
        // is used.
        bridge.changeCallbackReceiver("First");
        bridge.changeCallbackReceiver("Shop");
        bridge.initialize();
        return bridge;
    }

    @Test
    fun getInstanceKeepsTheLiveInstance() {
        val bridge = PlayBilling.getInstance(newActivity(true));
        // The second call passes a different Activity, yet it must return the same object.
        assertSame(bridge, PlayBilling.getInstance(newActivity(true)));
    }

    @Test
    fun initializeSendsSuccessThenCountryToTheReceiverNamedLast() {
        start(true);
        assertEquals(listOf("Shop.OnInitSuccess()", "Shop.OnCountryCodeReceived(US)"), messages());
    }

    @Test
    fun withoutPlayStoreInitFailsAndNoCountryIsSent() {
        start(false);
        assertEquals(listOf("Shop.OnInitFailed()"), messages());
    }

    @Test
    @Config(qualifiers = "en")
    fun noCountryIsSentForAnEmptyCodeOrANullConfig() {
        // Under the en qualifier the locale has no country, so initialize sends no country
        // message, and a later null config must not send one either.
        start(true).onBillingConfigResponse(BillingResult(0), null);
        assertEquals(listOf("Shop.OnInitSuccess()"), messages());
    }

    @Test
    fun purchaseUpdatesAreLogged() {
        PlayBilling(newActivity(true)).onPurchasesUpdated(BillingResult(0), null);
        assertEquals("onPurchasesUpdated: purchases updated.", ShadowLog.getLogsForTag("billingbridge").last().msg);
    }
}
