/*
 * Parses JSON object strings into a PropertiesBuilder: plain strings, raw JSON values, and nested
 * latitude/longitude objects that become GeoPoint values. buildAttributes creates a fresh builder
 * and passes it through the three add methods in a fixed order (object values, then locations,
 * then strings) before it optionally marks the builder anonymous. JSONException is declared and
 * not caught, so malformed JSON reaches the caller.
 */
package json.attributes

import app.geo.GeoPoint
import app.inapp4.isValidString
import app.properties.PropertiesBuilder
import org.json.JSONException
import org.json.JSONObject

internal class AttributesParser {
    @Throws(JSONException::class)
    fun addStringAttributes(
        attributesString: String?,
        builder: PropertiesBuilder
    ) {
        // Null or blank input, or input rejected by isValidString, ends the call with the builder
        // unchanged, so buildAttributes can pass any absent argument.
        if (attributesString.isNullOrBlank() || !attributesString.isValidString()) return

        val jsonObject = JSONObject(attributesString)
        val keys: Iterator<String> = jsonObject.keys()

        while (keys.hasNext()) {
            val key = keys.next()
            if (key.isNullOrBlank()) continue
            val value = jsonObject.getString(key)
            builder.addString(key, value)
        }
    }

    @Throws(JSONException::class)
    fun addObjectAttributes(
        attributesString: String?,
        builder: PropertiesBuilder
    ) {
        if (attributesString.isNullOrBlank() || !attributesString.isValidString()) return

        val jsonObject = JSONObject(attributesString)
        val keys: Iterator<String> = jsonObject.keys()

        while (keys.hasNext()) {
            val key = keys.next()
            if (key.isNullOrBlank()) continue
            // get keeps the parsed type, so a number, boolean, nested JSONObject or JSONArray
            // reaches addAttribute as it is rather than as text.
            val value = jsonObject.get(key)
            builder.addAttribute(key, value)
        }
    }

    @Throws(JSONException::class)
    fun addLocationAttributes(
        attributesString: String?,
        builder: PropertiesBuilder
    ) {
        if (attributesString.isNullOrBlank() || !attributesString.isValidString()) return

        val jsonObject = JSONObject(attributesString)
        val keys: Iterator<String> = jsonObject.keys()

        while (keys.hasNext()) {
            val key = keys.next()
            // Each value must be a JSON object with numeric latitude and longitude. For example,
            // {"home":{"latitude":1.5,"longitude":2.5}} adds GeoPoint(1.5, 2.5) under home, while
            // a value of any other type throws ClassCastException here.
            val value = jsonObject.get(key) as JSONObject
            if (key.isNullOrBlank()) continue

            builder.addAttribute(
                key, GeoPoint(
                    value.getDouble("latitude"),
                    value.getDouble("longitude")
                )
            )
        }
    }

    @Throws(JSONException::class)
    fun buildAttributes(
        attributesString: String?,
        geoLocationString: String?,
        stringAttributesString: String?,
        isAnonymous: Boolean
    ): PropertiesBuilder {
        val builder = PropertiesBuilder()
        addObjectAttributes(attributesString, builder)
        addLocationAttributes(geoLocationString, builder)
        addStringAttributes(stringAttributesString, builder)

        if (isAnonymous) builder.markAnonymous()

        return builder
    }
}
