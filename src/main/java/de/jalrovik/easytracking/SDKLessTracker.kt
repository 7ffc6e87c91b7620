package de.jalrovik.easytracking

/**
 * For trackers without alternative Native SDK
 */
class SDKLessTracker(
    identifier: String
) : BaseTracker(identifier, emptySet()) {

    /**
     * Starts disabled until an enable command arrives.
     */
    private var enabledState: Boolean = false

    override val isEnabled: Boolean
        get() = enabledState

    /**
     * Set enabled state
     * @param isEnabled boolean value to set tracker enabled state
     */
    fun setEnabled(isEnabled: Boolean) {
        enabledState = isEnabled
    }

    /**
     * The config is ignored; enabling only flips the state.
     */
    override fun doEnable(command: TrackerCommand, enableConfig: Map<String, String>) {
        setEnabled(true)
    }

    override fun doDisable() {
        setEnabled(false)
    }

    /**
     * No SDK to forward to, so commands are dropped.
     */
    override fun processTrackerCommand(command: TrackerCommand) {}
}
