/*
 * Cast connection states; areDevicesAvailable treats every value except NoDeviceAvailable as
 * available.
 */
package de.renmezo.oasisplayer.cast

enum class OasisCastConnectionState {
    NoDeviceAvailable,
    NotConnected,
    Connecting,
    Connected
}
