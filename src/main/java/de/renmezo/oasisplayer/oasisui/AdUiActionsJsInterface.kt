/*
 * Ad UI actions that native code sends to the JavaScript side.
 */
package de.renmezo.oasisplayer.oasisui

import de.renmezo.oasisjsbridge.NativeToJsInterface

interface AdUiActionsJsInterface : NativeToJsInterface {
    fun adSlotClicked()
    fun adSlotResized()
    fun adContainerParentResized()
}
