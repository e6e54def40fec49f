/*
 * Performs one blocking config request and turns each outcome into a ConfigResponse instead of
 * throwing. A success status with a data object gives a success response carrying both fields. Any
 * other JSON gives an error carrying the server message or "Unknown error". Any exception, such as
 * a timeout, malformed JSON or a missing field, gives an error carrying the exception message.
 */
package net.soltalin.sdk.adapter.internal

import android.content.Context

import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

import net.soltalin.sdk.adapter.SoltaLinAdapter

internal class ConfigFetchCoroutine(private val adUnitId: String, private val context: Context) {

    fun fetch(): ConfigResponse {
        val url = URL(ConfigApi.buildConfigUrl(adUnitId, context))
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "GET"
        conn.connectTimeout = 5000
        conn.readTimeout = 5000
        try {
            // Reading the response code sends the request; for HTTP error codes, the inputStream
            // read that follows throws, and the catch turns that into an error response.
            conn.responseCode
            val resp = conn.inputStream.bufferedReader().readText()
            val json = JSONObject(resp)
            if (json.getString("status") == "success" && json.has("data")) {
                val data = json.getJSONObject("data")
                val cfg = ConfigData(
                    google_ad_unit_id = data.getString("google_ad_unit_id"),
                    ad_format = data.getString("ad_format")
                )
                return ConfigResponse("success", cfg, null)
            } else {
                val msg = json.optString("message", "Unknown error")
                return ConfigResponse("error", null, msg)
            }
        } catch (e: Exception) {
            SoltaLinAdapter.logDebug("API error: ${e.message}")
            return ConfigResponse("error", null, e.message ?: "Network error")
        } finally {
            conn.disconnect()
        }
    }
}
