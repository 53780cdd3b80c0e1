/*
 * Runs the bridge the way Unity does at startup and prints Robolectric's log to standard output so
 * the messages can be read; it asserts nothing.
 */
package com.weltavan.billingbridge

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

// Does Unity's part on a device with the Play Store app; the log shows what Unity receives.
@RunWith(RobolectricTestRunner::class)
class UnityExample {
    @Test
    fun start() {
        ShadowLog.stream = System.out;
        val bridge = PlayBilling.getInstance(newActivity(true));
        bridge.changeCallbackReceiver("StoreManager");
        bridge.initialize();
    }
}
