/*
 * Result of one config fetch: status "success" with data, or "error" with a message.
 */
package net.soltalin.sdk.adapter.internal

internal data class ConfigResponse(
    val status: String,
    val data: ConfigData? = null,
    val message: String? = null
)
