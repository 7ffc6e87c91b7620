package de.renmezo.oasisplayer.cast

private const val KEY_COUNTRY = "country"

/**
 * Keys read from or written to the cast media payload.
 */
private const val KEY_CONTENT_ID = "contentId"
private const val KEY_CONTENT_RESOURCE_EXTRA_SUBTITLE = "subtitle"
private const val KEY_CONTENT_TYPE = "magContentType"
private const val VALUE_CONTENT_TYPE_LIVE = "live"
