package de.renmezo.oasisplayer.player_api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Enhances a content resource with all information required to play this content resource.
 * Typically these information would be DRM client keys, licences, etc.
 *
 * This java implementation of [ContentResourceEnhancer] uses an extra-thread instead of the
 * main thread to allow long running operations to enhance a [ContentResource]
 */
@Suppress("unused")
abstract class JavaContentResourceEnhancer : ContentResourceEnhancer{
    /**
     * called from the OasisPlayer. It calls [enhance] from an extra-thread instead of
     * the main thread
     */
    override suspend fun enhanceContentResource(contentResource: ContentResource) =
            withContext(Dispatchers.IO) { enhance(contentResource) }

    /**
     * Must be overridden by clients to enhance a [ContentResource].
     *
     * Note: obviously this call is invoked from an extra-thread.
     */
    abstract fun enhance(contentResource: ContentResource): ContentResource
}
