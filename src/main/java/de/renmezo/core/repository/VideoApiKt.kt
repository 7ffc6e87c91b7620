/*
 * Two string constants, a call-type name and its value, published under VideoApiKt.
 */
@file:JvmName("VideoApiKt")

package de.renmezo.core.repository

const val CROSS_CALL_HEADER = "calltype"

const val CROSS_CALL_VALUE = "crosschannelcall"
