/*
 * Holds the Google ad unit ID and ad format string that the config server returns.
 */
package net.soltalin.sdk.adapter.internal

internal data class ConfigData(val google_ad_unit_id: String, val ad_format: String)
