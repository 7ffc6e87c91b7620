package de.renmezo.oasisplayer.oasisui

object OasisFormatter {

    /**
     * Formats the time to hours: minutes: seconds or minutes: seconds for VOD
     *
     * @param time Position in sec
     */
    fun formatTimeForVOD(time: Double): String {
        // Fractional seconds are truncated, and under an hour no hours field is shown, so 3725.9
        // gives "1:02:05" and 125.0 gives "2:05".
        return time.toInt().let { secs ->
            if (secs < 60 * 60) {
                "%d:%02d".format(secs / 60, secs % 60)
            } else {
                "%d:%02d:%02d".format(secs / 3600, (secs % 3600) / 60, secs % 60)
            }
        }
    }

    /**
     * Formats the time to hours: minutes: seconds or minutes: seconds for live
     *
     * @param millis Position in ms
     */
    fun formatTimeForLive(millis: Double): String {
        // Millis are truncated to whole seconds; under a minute only the bare seconds are shown,
        // so 45000 gives "-45" and 125000 gives "-2:05".
        return (millis / 1000)
                .toInt()
                .let { secs ->
                    when {
                        secs < 60 -> "-$secs"
                        secs < 60 * 60 -> "-%d:%02d".format(secs / 60, secs % 60)
                        else -> "-%d:%02d:%02d".format(secs / 3600, (secs % 3600) / 60, secs % 60)
                    }
                }
    }
}
