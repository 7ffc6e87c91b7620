/*
 * Lets androidx.startup build the activity provider when the app starts, with no other
 * initializers required to run first.
 */
package de.jalrovik.easytracking

import android.app.Application
import android.content.Context
import androidx.startup.Initializer

/**
 * Initializer that creates the EasyTrackerActivityProvider for the application.
 */
class EasyTrackerInitializer : Initializer<EasyTrackerActivityProvider> {
	override fun create(context: Context): EasyTrackerActivityProvider {
		// Throws ClassCastException if the given context is not an Application.
		return EasyTrackerActivityProvider(application = context as Application)
	}

	override fun dependencies(): List<Class<out Initializer<*>>> {
		return emptyList()
	}
}
