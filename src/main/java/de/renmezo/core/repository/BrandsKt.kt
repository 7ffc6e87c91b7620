/*
 * Seven fixed Brand values, each with a brand id string, a display name and a channel id from 1 to
 * 7. The id and the display name can differ, as for ProSiebenMaxx.
 */
@file:JvmName("BrandsKt")

package de.renmezo.core.repository

import de.renmezo.core.data.Brand
import de.renmezo.core.data.BrandId
import de.renmezo.core.data.ChannelId

val BRAND_PROSIEBEN = Brand(BrandId("ProSieben"), "ProSieben", ChannelId(1))
val BRAND_SAT1 = Brand(BrandId("SAT.1"), "SAT.1", ChannelId(2))
val BRAND_KABEL_EINS = Brand(BrandId("kabel eins"), "kabel eins", ChannelId(3))
val BRAND_SIXX = Brand(BrandId("Sixx"), "Sixx", ChannelId(4))
val BRAND_PROSIEBEN_MAXX = Brand(BrandId("ProSiebenMaxx"), "ProSieben MAXX", ChannelId(5))
val BRAND_SAT1_GOLD = Brand(BrandId("SAT.1 Gold"), "SAT.1 Gold", ChannelId(6))
val BRAND_KABEL_EINS_DOKU = Brand(BrandId("kabel eins Doku"), "kabel eins Doku", ChannelId(7))
