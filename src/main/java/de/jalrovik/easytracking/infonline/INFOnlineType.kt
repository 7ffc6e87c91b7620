/*
 * Session kinds: INFOnline maps each one to an IOLSessionType, and the tracker uses its name as
 * identifier.
 */
package de.jalrovik.easytracking.infonline

internal enum class INFOnlineType {
    ivw, oewa
}
