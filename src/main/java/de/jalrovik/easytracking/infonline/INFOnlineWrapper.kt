/*
 * Operations that INFOnlineTracker calls on the stored SDK wrapper; INFOnline implements them over
 * an IOLSession.
 */
package de.jalrovik.easytracking.infonline

import de.jalrovik.easytracking.SDKWrapper

internal interface INFOnlineWrapper : SDKWrapper {
    fun trackViewEvent(marketingCode: String?, eventType: String)
    fun trackVideoEvent(marketingCode: String?, eventType: String)
}
