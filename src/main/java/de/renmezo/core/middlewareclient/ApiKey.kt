package de.renmezo.core.middlewareclient

/**
 * An API key used to access the MiddleWare API.
 *
 * @property channelSpecificApiKey
 *             An channel specific API key. Certain channel IDs have to send their own specific
 *             API key in certain middleware requests.
 * @property crossChannelApiKey
 *             An Api key for a channel with exceptional permissions to the Middleware API.
 *             Sending this key should grant access to the Middleware API for all channel IDs.
 */
data class ApiKey(val channelSpecificApiKey: String?, val crossChannelApiKey: String?) {

    /**
     * Indicates whether this object contains any key at all - otherwise access to the middleware
     * can't or shouldn't be allowed.
     */
    val isKeySet = this.channelSpecificApiKey != null || this.crossChannelApiKey != null

}
