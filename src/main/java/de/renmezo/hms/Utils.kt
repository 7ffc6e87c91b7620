/*
 * Extension checks that SplashActivity uses to decide whether a mobile-services stack is usable;
 * each is true only when that vendor's availability API reports exactly SUCCESS for this context.
 */
package de.renmezo.hms

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.huawei.hms.api.ConnectionResult.SUCCESS
import com.huawei.hms.api.HuaweiApiAvailability

fun Context.isGooglePlayServicesAvailable(): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS

fun Context.isHMSAvailable(): Boolean =
        HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this) == SUCCESS
