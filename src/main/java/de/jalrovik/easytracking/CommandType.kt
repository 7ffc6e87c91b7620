/*
 * Holds the command type string that BaseTracker.process routes to its enable handling.
 */
package de.jalrovik.easytracking

object CommandType {
    const val enable = "enable"
}
