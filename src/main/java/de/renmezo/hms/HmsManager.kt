/*
 * Exposes to React Native JavaScript a single promise-based check of whether Huawei Mobile
 * Services can be used on this device, registered under the module name held in TAG.
 */
package de.renmezo.hms

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.huawei.hms.api.ConnectionResult.SUCCESS
import com.huawei.hms.api.HuaweiApiAvailability

@ReactModule(name = HmsManager.TAG)
class HmsManager(private val ctx: ReactApplicationContext) : ReactContextBaseJavaModule(ctx) {

    companion object {
        const val TAG = "Hms"
    }

    /**
     * Any status code other than SUCCESS resolves false; the promise is never rejected.
     */
    @ReactMethod
    fun isHMSAvailable(promise: Promise) = if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(ctx) != SUCCESS) {
        promise.resolve(false)
    } else {
        promise.resolve(true)
    }

    override fun getName(): String {
        return TAG
    }
}
