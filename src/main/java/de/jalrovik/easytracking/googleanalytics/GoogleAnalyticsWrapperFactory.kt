/*
 * Creates a GoogleAnalyticsWrapper for an account; GASDKFactory is the SDK-backed implementation.
 */
package de.jalrovik.easytracking.googleanalytics

interface GoogleAnalyticsWrapperFactory {
    fun getGAWrapper(account: String, debug: Boolean) : GoogleAnalyticsWrapper
}
