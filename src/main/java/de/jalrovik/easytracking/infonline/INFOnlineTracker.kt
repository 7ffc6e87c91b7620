/*
 * Turns generic tracker commands into calls on an INFOnline wrapper for one session type. Enabling
 * reads the offerId config value and asks the factory for a wrapper, which is stored in
 * sdkWrapper. Each later command is routed by its type to the wrapper's view or video method.
 * Before that call, its eventType and marketingCode data are checked to be strings. Commands that
 * arrive while no wrapper is stored are ignored.
 */
package de.jalrovik.easytracking.infonline

import de.jalrovik.easytracking.BaseTracker
import de.jalrovik.easytracking.EasyTrackerError
import de.jalrovik.easytracking.TrackerCommand

/**
 * Outside the module only subclasses such as IVWTracker and OewaTracker can construct it;
 * identifier is the enum constant name, "ivw" or "oewa".
 */
open class INFOnlineTracker internal constructor(
    private val sessionType: INFOnlineType,
    private val factory: INFOnlineFactory
) : BaseTracker(
    identifier = sessionType.name,
    requiredEnableConfigValues = setOf("offerId")
) {
    /**
     * Null when nothing is stored or the stored wrapper is not an INFOnlineWrapper; the safe cast
     * keeps that case from throwing.
     */
    private val tracker: INFOnlineWrapper?
        get() = sdkWrapper as? INFOnlineWrapper

    override val sdkVersion = SDKVersion.version

    override fun doEnable(command: TrackerCommand, enableConfig: Map<String, String>) {
        // A missing offerId makes enabling a silent no-op that leaves any current wrapper in
        // place.
        val offerId = enableConfig["offerId"] ?: return
        // Runs while sdkWrapper still holds any earlier wrapper, before it is replaced by one
        // created with the current debug flag.
        doDisable()
        sdkWrapper =
            factory.getINFOnline(sessionType, offerId, this.isDebug)
    }

    override fun processTrackerCommand(command: TrackerCommand) {
        // With no wrapper stored, every command, even one of an unknown type, is skipped without
        // throwing.
        tracker?.let {
            when (command.type) {
                INFOnlineCommandType.trackViewEvent -> {
                    // marketingCode is required here although the wrapper accepts null; arguments
                    // are evaluated in written order, so a command lacking both values reports
                    // marketingCode.
                    it.trackViewEvent(
                        marketingCode = requireMarketingCode(command),
                        eventType = requireEventType(command)
                    )
                }
                INFOnlineCommandType.trackVideoEvent -> {
                    it.trackVideoEvent(
                        marketingCode = requireMarketingCode(command),
                        eventType = requireEventType(command)
                    )
                }
                else -> {
                    // Reached only for an enabled tracker and a type other than the two known
                    // constants.
                    command.throwUnknown()
                }
            }
        }
    }

    private fun requireEventType(command: TrackerCommand): String {
        // A missing eventType throws CommandMissingData naming the command type.
        val value = command.data["eventType"] ?: throw EasyTrackerError.CommandMissingData(
            command,
            "eventType",
            "INFOnline command `${command.type}` does not contain an eventType"
        )
        // A value that is not a String also throws; for example, eventType 42 gives a message
        // naming java.lang.Integer where java.lang.String was expected.
        return value as? String ?: throw EasyTrackerError.CommandMissingData(
            command,
            "eventType",
            "Invalid data for command `$command` (reason: value of `eventType` is `" +
                value.javaClass.name + "` but `" + String::class.java.name + "` was expected."
        )
    }

    /**
     * Applies the same two checks as requireEventType, a missing key and then a non-String value,
     * to marketingCode.
     */
    private fun requireMarketingCode(command: TrackerCommand): String {
        val value = command.data["marketingCode"] ?: throw EasyTrackerError.CommandMissingData(
            command, "marketingCode",
            "INFOnline command `${command.type}` does not contain a marketingCode"
        )
        return value as? String ?: throw EasyTrackerError.CommandMissingData(
            command, "marketingCode",
            "Invalid data for command `$command` (reason: value of `marketingCode` is `" +
                value.javaClass.name + "` but `" + String::class.java.name + "` was expected."
        )
    }
}
