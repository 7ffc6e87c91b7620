package de.renmezo.core.data

/**
 * Wraps a string so brand ids cannot be mixed up with other strings.
 */
@JvmInline
value class BrandId(val value: String)
