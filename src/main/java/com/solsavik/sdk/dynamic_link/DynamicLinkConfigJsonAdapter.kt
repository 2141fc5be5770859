/*
 * Converts DynamicLinkConfig objects to and from JSON objects with snake_case keys, using Moshi.
 * Construction builds one delegate adapter per property type and a key table. fromJson matches
 * each key through that table, requires the four string properties, and records in a bit mask
 * which of the six optional properties appeared. When all six appeared it calls the normal
 * constructor; otherwise it calls a defaults constructor found by reflection and cached in a
 * volatile field after the first lookup. toJson writes all ten keys in a fixed order.
 */
package com.solsavik.sdk.dynamic_link

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DynamicLinkConfigJsonAdapter(moshi: Moshi) : JsonAdapter<DynamicLinkConfig>() {
    /**
     * Set lazily on the first read that lacks an optional property. Concurrent readers may each
     * look it up, but every lookup finds the same constructor, so either stored value works.
     */
    @Volatile
    private var constructorRef: Constructor<DynamicLinkConfig>? = null
    private val options: JsonReader.Options
    private val stringAdapter: JsonAdapter<String>
    private val nullableStringAdapter: JsonAdapter<String?>
    private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?>
    private val nullableRedirectionAdapter: JsonAdapter<Redirection?>
    private val nullableSocialMediaAdapter: JsonAdapter<SocialMedia?>

    init {
        // The position of each name here is the index that selectName returns, and the branches in
        // fromJson rely on it. Reordering or inserting names here must be matched there.
        options = JsonReader.Options.of("install_id", "app_key", "template_id", "link", "brand_domain", "deep_link_value", "sdk_parameter", "redirection", "attr_parameter", "social_media")
        // Required and optional strings both use a String adapter. The required ones get their
        // non-null check in fromJson, not from the adapter.
        stringAdapter = moshi.adapter(String::class.java, emptySet(), "installId")
        nullableStringAdapter = moshi.adapter(String::class.java, emptySet(), "brandDomain")
        // One map adapter serves both sdk_parameter and attr_parameter.
        nullableMapOfStringStringAdapter = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), emptySet(), "sdkParameter")
        nullableRedirectionAdapter = moshi.adapter(Redirection::class.java, emptySet(), "redirection")
        nullableSocialMediaAdapter = moshi.adapter(SocialMedia::class.java, emptySet(), "socialMedia")
    }

    /**
     * The capacity of 39 is exactly the output length: 21 characters of prefix, 17 of the class
     * name and one parenthesis.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(")
        append("DynamicLinkConfig")
        append(')')
    }

    override fun fromJson(reader: JsonReader): DynamicLinkConfig {
        reader.beginObject()
        // Each bit cleared here marks an optional property that was present in the JSON
        var mask = -1
        var installId: String? = null
        var appKey: String? = null
        var templateId: String? = null
        var link: String? = null
        var brandDomain: String? = null
        var deepLinkValue: String? = null
        var sdkParameter: Map<String, String>? = null
        var redirection: Redirection? = null
        var attrParameter: Map<String, String>? = null
        var socialMedia: SocialMedia? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // JSON do not make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for a required key fails here at once, while a missing key
                // fails only after endObject. If a key repeats, the last value wins.
                0 -> installId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("installId", "install_id", reader)
                1 -> appKey = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("appKey", "app_key", reader)
                2 -> templateId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("templateId", "template_id", reader)
                3 -> link = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("link", "link", reader)
                4 -> {
                    // The bit is cleared even when the value is JSON null. An explicit null is
                    // therefore kept rather than replaced by the property default.
                    brandDomain = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    deepLinkValue = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    sdkParameter = nullableMapOfStringStringAdapter.fromJson(reader)
                    mask = mask and 0x40.inv()
                }
                7 -> {
                    redirection = nullableRedirectionAdapter.fromJson(reader)
                    mask = mask and 0x80.inv()
                }
                8 -> {
                    attrParameter = nullableMapOfStringStringAdapter.fromJson(reader)
                    mask = mask and 0x100.inv()
                }
                9 -> {
                    socialMedia = nullableSocialMediaAdapter.fromJson(reader)
                    mask = mask and 0x200.inv()
                }
            }
        }
        // endObject runs before the required checks, so a missing-property error is raised only
        // after the whole object has been consumed.
        reader.endObject()
        // The four low bits are never cleared. Clearing all of 0x10 through 0x200 (together 0x3F0,
        // which is 1008) from -1 leaves -1 - 1008 = -1009.
        if (mask == -1009) {
            // All optional properties were present, so no defaults are needed
            return DynamicLinkConfig(
                installId ?: throw Util.missingProperty("installId", "install_id", reader),
                appKey ?: throw Util.missingProperty("appKey", "app_key", reader),
                templateId ?: throw Util.missingProperty("templateId", "template_id", reader),
                link ?: throw Util.missingProperty("link", "link", reader),
                brandDomain,
                deepLinkValue,
                sdkParameter,
                redirection,
                attrParameter,
                socialMedia
            )
        }
        // Use the synthetic defaults constructor so missing optional properties get their default values
        val localConstructor: Constructor<DynamicLinkConfig> = this.constructorRef
            ?: DynamicLinkConfig::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, Map::class.java, Redirection::class.java,
                Map::class.java, SocialMedia::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The mask tells this constructor which optional arguments to default. If only
        // brand_domain was present, the mask is -17: bit 0x10 is clear, so brandDomain is used,
        // while bits 0x20 to 0x200 stay set and those five take defaults. The trailing null fills
        // the marker parameter.
        return localConstructor.newInstance(
            installId ?: throw Util.missingProperty("installId", "install_id", reader),
            appKey ?: throw Util.missingProperty("appKey", "app_key", reader),
            templateId ?: throw Util.missingProperty("templateId", "template_id", reader),
            link ?: throw Util.missingProperty("link", "link", reader),
            brandDomain,
            deepLinkValue,
            sdkParameter,
            redirection,
            attrParameter,
            socialMedia,
            mask,
            null
        )
    }

    /**
     * A top-level null is rejected here. Callers that need null handling wrap this adapter with
     * nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: DynamicLinkConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("install_id")
        stringAdapter.toJson(writer, value_.installId)
        writer.name("app_key")
        stringAdapter.toJson(writer, value_.appKey)
        writer.name("template_id")
        stringAdapter.toJson(writer, value_.templateId)
        writer.name("link")
        stringAdapter.toJson(writer, value_.link)
        writer.name("brand_domain")
        // Null optional values go through the nullable adapters, so whether their keys appear in
        // the output follows the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.brandDomain)
        writer.name("deep_link_value")
        nullableStringAdapter.toJson(writer, value_.deepLinkValue)
        writer.name("sdk_parameter")
        nullableMapOfStringStringAdapter.toJson(writer, value_.sdkParameter)
        writer.name("redirection")
        nullableRedirectionAdapter.toJson(writer, value_.redirection)
        writer.name("attr_parameter")
        nullableMapOfStringStringAdapter.toJson(writer, value_.attrParameter)
        writer.name("social_media")
        nullableSocialMediaAdapter.toJson(writer, value_.socialMedia)
        writer.endObject()
    }
}
