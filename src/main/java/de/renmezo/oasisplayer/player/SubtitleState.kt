/*
 * Pairs a subtitle's id, label and language with an origin string that defaults to
 * ApiCallOrigin.API's origin.
 */
package de.renmezo.oasisplayer.player

import de.renmezo.oasisplayer.oasiscore.ApiCallOrigin

internal data class SubtitleState(val id: String? = null, val label: String? = null,
                                  val language: String? = null, val origin: String = ApiCallOrigin.API.origin)
