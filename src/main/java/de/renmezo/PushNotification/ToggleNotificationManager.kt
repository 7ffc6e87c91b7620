/*
 * Lets JavaScript switch notifications on or off. toggleNotification logs the choice and stores it
 * as a boolean preference through PreferenceHelper.
 */
package de.renmezo.PushNotification

import android.util.Log

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule

@ReactModule(name="ToggleNotification")
class ToggleNotificationManager(private val ctx: ReactApplicationContext) : ReactContextBaseJavaModule(ctx) {

  @ReactMethod
  fun toggleNotification(showNotification: Boolean) {
    ctx.apply {
      if(showNotification) {
        Log.e("showNotification","Notification Enabled")
      }else {
        Log.e("showNotification","Notification Disabled")
      }
     // The flag is stored under the key "gcm.n.e", and any code that reads it must use the same
     // key.
     PreferenceHelper.getPreferenceHelperInstance().setBoolean(this,"gcm.n.e",showNotification)
    }
  }

  override fun getName()  ="ToggleNotification"
}
