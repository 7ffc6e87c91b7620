package de.renmezo.oasisplayer.ad

import java.net.URL

/**
 * A viewability verification script of an ad; vendorKey and params come as a pair.
 */
class AdVerification(val vendorKey: String?, val url: URL, val params: String?)
