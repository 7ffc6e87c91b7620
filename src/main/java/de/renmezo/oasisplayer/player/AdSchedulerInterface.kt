/*
 * Ad scheduler contract: get builds a schedule from content and a cursor, and update revises one
 * given an event and player state.
 */
package de.renmezo.oasisplayer.player

import de.renmezo.oasisplayer.player_api.ContentResource

interface AdSchedulerInterface {
    suspend fun get(contentResource: ContentResource, cursor: Map<String, Any?>): Map<String, Any?>
    suspend fun update(currentAdSchedule: Map<String, Any?>, event: Map<String, Any?>, currentPlayerState: Map<String, Any?>): Map<String, Any?>
}
