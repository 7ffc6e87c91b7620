/*
 * A launch gate that opens MainActivity only when the stored preference and mobile-services checks
 * pass. It forwards the launching intent's extras and then closes itself so it is not left on the
 * back stack.
 */
package de.renmezo.magellannative

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import de.renmezo.PushNotification.PreferenceHelper
import de.renmezo.hms.isGooglePlayServicesAvailable
import de.renmezo.hms.isHMSAvailable

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            if (PreferenceHelper.getPreferenceHelperInstance().getBoolean(applicationContext, "gcm.n.e", true)
                            && isHMSAvailable() || isGooglePlayServicesAvailable()) {
                val newIntent = Intent(this, MainActivity::class.java)
                intent.extras?.let {
                    newIntent.putExtras(it)
                }
                startActivity(newIntent)
            }
            // finish runs whether or not MainActivity was started.
            finish()
        } catch (e: Exception) {
            println(e.message)
        }
    }
}
