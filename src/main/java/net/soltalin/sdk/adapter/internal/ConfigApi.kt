/*
 * Builds the signed GET URL for the config server and fetches config off the main thread.
 * Parameters are collected in a map, and device fields are added only when the stored consent
 * values allow them. The map is then sorted by key and written out as quoted pairs to form the
 * string signed with HMAC-SHA256. The hex signature is added to the map before the values are
 * URL-encoded into the query. fetchConfig hands the network work to ConfigFetchCoroutine on the IO
 * dispatcher.
 */
package net.soltalin.sdk.adapter.internal

import android.content.Context

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object ConfigApi {
    fun buildConfigUrl(adUnitId: String, context: Context): String {
        return buildSignedConfigUrl(adUnitId, context)
    }
    
    private fun buildSignedConfigUrl(adUnitId: String, context: Context): String {
        
        val params = mutableMapOf<String, String>()
        
        // Add basic parameters
        params["adunit_id"] = adUnitId
        params["platform"] = "android"
        params["adapter_version"] = "1.0.10"
        
        // Add timestamp
        val ts = (System.currentTimeMillis() / 1000).toString()
        params[""] = ts
        
        // Get consent information from SharedPreferences
        val prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
        val consentRequired = prefs.getInt("", 0)
        val consentString = prefs.getString("", null)
        
        params[""] = consentRequired.toString()
        
        // Only include consent string if it exists and is not empty
        if (!consentString.isNullOrEmpty()) {
            params["consent"] = consentString
        }
        
        // Add device information
        // Only include os_version and device_model if consent is NOT required OR consent string is provided
        if (consentRequired != 1 || !consentString.isNullOrEmpty()) {
            params["os_version"] = android.os.Build.VERSION.SDK_INT.toString()
            params["device_model"] = android.os.Build.MODEL
        }
        
        // Build canonical string
        val canonical = params.toSortedMap()
            .entries.joinToString("") { "\"${it.key}\":\"${it.value}\"," }
        
        // Generate signature
        val mac = Mac.getInstance("HmacSHA256")
        // Decode the signing key
        val signingKey = String(CharArray(37) { (SigningKeyHolder.encodedKey[it].toInt() xor 0xa7).toChar() })
        mac.init(SecretKeySpec(signingKey.toByteArray(), "HmacSHA256"))
        // Signs the canonical string of raw values, not the encoded URL; for sorted pairs a=1 and
        // b=2 it signs "a":"1","b":"2", with a trailing comma, and the 32-byte result becomes 64
        // lowercase hex characters.
        val signature = mac.doFinal(canonical.toByteArray())
            .joinToString("") { "%02x".format(it) }
        
        params[""] = signature
        
        // Pairs appear in insertion order rather than sorted order, and each one, including the
        // last, ends with '&'. Only values go through Uri.encode; keys are written as they are.
        return "https://admob-mediation.config-host.example/get/config?" + params.entries.joinToString("") { "${it.key}=${android.net.Uri.encode(it.value)}&" }
    }

    suspend fun fetchConfig(adUnitId: String, context: Context): ConfigResponse {
        return withContext(Dispatchers.IO) {
            // The blocking network call runs on the IO dispatcher, so callers can suspend here
            // from the main thread.
            return@withContext ConfigFetchCoroutine(adUnitId, context).fetch()
        }
    }
}
