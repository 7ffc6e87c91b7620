/*
 * Defines the project's base exception, which pairs an OasisErrorType with an optional numeric
 * code and a message that is never null.
 */
package de.renmezo.oasisplayer.error

open class OasisError @JvmOverloads constructor(
    val type: OasisErrorType,
    val code: Int? = null,
    message: String? = null,
    cause: Throwable? = null
) : Exception(message, cause) {
    /**
     * Takes its text from an OasisErrorMessage and leaves code null.
     */
    constructor(type: OasisErrorType, message: OasisErrorMessage, cause: Throwable? = null) : this(
        type,
        null,
        message.message,
        cause
    )

    /**
     * Falls back to fixed text when no message was given.
     */
    override val message: String
        get() = super.message ?: "No message provided"

    override fun toString(): String {
        return "${javaClass.simpleName}(type = $type, message = \"$message\"${cause?.let { ", cause = $it" }
            ?: ""})"
    }

    companion object {
        const val serialVersionUID: Long = -3387516993124229948L
    }
}
