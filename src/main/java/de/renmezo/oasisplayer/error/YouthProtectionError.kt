/*
 * An OasisError fixed to CONTENT_YOUTH_PROTECTED, carrying a nullable age.
 */
package de.renmezo.oasisplayer.error

class YouthProtectionError(
    val age: Int?,
    code: Int?,
    message: String?
) : OasisError(
    type = OasisErrorType.CONTENT_YOUTH_PROTECTED,
    code = code,
    message = message
)
