/*
 * Converts SolsavikEvent objects to and from JSON with Moshi, passing each key to a delegate
 * adapter picked by its value type. Reading walks the object once and matches each name by its
 * index in options. It buffers each value in a local, then builds the event from the required id
 * and copies in only the keys that appeared. Writing emits all eighteen keys in a fixed order. The
 * JSON key c_code maps to the couponCode property, and every other key matches its property name.
 */
package com.solsavik.sdk

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SolsavikEventJsonAdapter(moshi: Moshi) : JsonAdapter<SolsavikEvent>() {

    /**
     * selectName returns the position of a matched key in this list, so the when branches in
     * fromJson depend on this exact order. Inserting or reordering a name shifts every later
     * index, and an unmatched key yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "orderId", "productId", "currency", "param1", "param2", "param3", "param4", "param5", "param6", "param7", "param8", "param9", "param10", "c_code", "discount", "revenue", "ev")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(kotlin.String::class.java, emptySet(), "id")

    /**
     * One instance serves all fourteen nullable string keys: orderId, productId, currency, param1
     * through param10, and c_code.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(kotlin.String::class.java, emptySet(), "orderId")

    /**
     * javaObjectType requests the boxed Float, so a JSON null can come back as null rather than
     * needing a primitive value.
     */
    private val nullableFloatAdapter: JsonAdapter<kotlin.Float?> = moshi.adapter(kotlin.Float::class.javaObjectType, emptySet(), "discount")

    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(), "revenue")

    /**
     * The Map<String, Any> type is built at runtime, so the values arrive untyped. With Moshi's
     * default object handling, a JSON 3 becomes the Double 3.0 and nested objects become maps.
     */
    private val mutableMapOfStringAnyAdapter: JsonAdapter<MutableMap<String, Any>> = moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java, Any::class.java), emptySet(), "ev")

    override fun toString(): String = "GeneratedJsonAdapter(" + "SolsavikEvent" + ")"

    override fun fromJson(reader: JsonReader): SolsavikEvent {
        // id and ev stay nullable locals so that their absence can still be detected once the loop
        // ends.
        var id: String? = null
        var orderId: String? = null
        var productId: String? = null
        var currency: String? = null
        var param1: String? = null
        var param2: String? = null
        var param3: String? = null
        var param4: String? = null
        var param5: String? = null
        var param6: String? = null
        var param7: String? = null
        var param8: String? = null
        var param9: String? = null
        var param10: String? = null
        var couponCode: String? = null
        var discount: kotlin.Float? = null
        var revenue: Double? = null
        var ev: MutableMap<String, Any>? = null
        // One flag per optional key records that the key was read, even when its value was null.
        // id and ev have no flag because an explicit null is rejected for them.
        var deserialized_orderId: Boolean = false
        var deserialized_productId: Boolean = false
        var deserialized_currency: Boolean = false
        var deserialized_param1: Boolean = false
        var deserialized_param2: Boolean = false
        var deserialized_param3: Boolean = false
        var deserialized_param4: Boolean = false
        var deserialized_param5: Boolean = false
        var deserialized_param6: Boolean = false
        var deserialized_param7: Boolean = false
        var deserialized_param8: Boolean = false
        var deserialized_param9: Boolean = false
        var deserialized_param10: Boolean = false
        var deserialized_couponCode: Boolean = false
        var deserialized_discount: Boolean = false
        var deserialized_revenue: Boolean = false
        // beginObject throws unless the next token opens an object, so a top-level array or scalar
        // fails here.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for id throws at once and names the JSON path. A missing id is
                // caught only after the loop.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> {
                    // If a key repeats, the later value overwrites the earlier one and the flag
                    // stays true.
                    orderId = nullableStringAdapter.fromJson(reader)
                    deserialized_orderId = true
                }
                2 -> {
                    productId = nullableStringAdapter.fromJson(reader)
                    deserialized_productId = true
                }
                3 -> {
                    currency = nullableStringAdapter.fromJson(reader)
                    deserialized_currency = true
                }
                4 -> {
                    param1 = nullableStringAdapter.fromJson(reader)
                    deserialized_param1 = true
                }
                5 -> {
                    param2 = nullableStringAdapter.fromJson(reader)
                    deserialized_param2 = true
                }
                6 -> {
                    param3 = nullableStringAdapter.fromJson(reader)
                    deserialized_param3 = true
                }
                7 -> {
                    param4 = nullableStringAdapter.fromJson(reader)
                    deserialized_param4 = true
                }
                8 -> {
                    param5 = nullableStringAdapter.fromJson(reader)
                    deserialized_param5 = true
                }
                9 -> {
                    param6 = nullableStringAdapter.fromJson(reader)
                    deserialized_param6 = true
                }
                10 -> {
                    param7 = nullableStringAdapter.fromJson(reader)
                    deserialized_param7 = true
                }
                11 -> {
                    param8 = nullableStringAdapter.fromJson(reader)
                    deserialized_param8 = true
                }
                12 -> {
                    param9 = nullableStringAdapter.fromJson(reader)
                    deserialized_param9 = true
                }
                13 -> {
                    param10 = nullableStringAdapter.fromJson(reader)
                    deserialized_param10 = true
                }
                14 -> {
                    couponCode = nullableStringAdapter.fromJson(reader)
                    deserialized_couponCode = true
                }
                15 -> {
                    // Read as a Float, so 0.1 is kept only to Float precision, unlike revenue,
                    // which is read as a Double.
                    discount = nullableFloatAdapter.fromJson(reader)
                    deserialized_discount = true
                }
                16 -> {
                    revenue = nullableDoubleAdapter.fromJson(reader)
                    deserialized_revenue = true
                }
                // ev rejects an explicit null just as id does. Unlike id, though, an absent ev is
                // tolerated, and the construction step below then keeps the event's own map.
                17 -> ev = mutableMapOfStringAnyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ev", "ev", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName consumes the unmatched name and skipValue discards its whole value,
                    // including any nested arrays or objects.
                    reader.skipValue()
                }
            }
        }
        // endObject expects every member to have been consumed, which the loop ensures by reading
        // or skipping each one.
        reader.endObject()
        // Only id goes through the constructor, and every other property is assigned afterwards.
        // Input {} therefore fails with missingProperty for id, while {"id":"a"} yields an event
        // whose other fields keep their constructed values.
        return SolsavikEvent(
                id = id ?: throw Util.missingProperty("id", "id", reader)
                ).apply {
            // Each flag tells "key present with null" apart from "key absent". A present null
            // overwrites the field with null, while an absent key leaves whatever value
            // SolsavikEvent sets on construction. Collapsing the flags into null checks would
            // silently turn explicit nulls into defaults.
            if (deserialized_orderId) {
                this.orderId = orderId
            }
            if (deserialized_productId) {
                this.productId = productId
            }
            if (deserialized_currency) {
                this.currency = currency
            }
            if (deserialized_param1) {
                this.param1 = param1
            }
            if (deserialized_param2) {
                this.param2 = param2
            }
            if (deserialized_param3) {
                this.param3 = param3
            }
            if (deserialized_param4) {
                this.param4 = param4
            }
            if (deserialized_param5) {
                this.param5 = param5
            }
            if (deserialized_param6) {
                this.param6 = param6
            }
            if (deserialized_param7) {
                this.param7 = param7
            }
            if (deserialized_param8) {
                this.param8 = param8
            }
            if (deserialized_param9) {
                this.param9 = param9
            }
            if (deserialized_param10) {
                this.param10 = param10
            }
            if (deserialized_couponCode) {
                this.couponCode = couponCode
            }
            if (deserialized_discount) {
                this.discount = discount
            }
            if (deserialized_revenue) {
                this.revenue = revenue
            }
            // Because null was already rejected for ev, a null here can only mean the key was
            // absent, and in that case the existing map is kept.
            this.ev = ev ?: this.ev
        }
    }

    /**
     * Writes keys in the same order as options. Null properties are still handed to their
     * adapters, so whether a name with null appears depends on the writer's serializeNulls
     * setting.
     */
    override fun toJson(writer: JsonWriter, value: SolsavikEvent?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        // id is written through the non-null adapter, matching fromJson, which refuses a null or
        // missing id.
        stringAdapter.toJson(writer, value.id)
        writer.name("orderId")
        nullableStringAdapter.toJson(writer, value.orderId)
        writer.name("productId")
        nullableStringAdapter.toJson(writer, value.productId)
        writer.name("currency")
        nullableStringAdapter.toJson(writer, value.currency)
        writer.name("param1")
        nullableStringAdapter.toJson(writer, value.param1)
        writer.name("param2")
        nullableStringAdapter.toJson(writer, value.param2)
        writer.name("param3")
        nullableStringAdapter.toJson(writer, value.param3)
        writer.name("param4")
        nullableStringAdapter.toJson(writer, value.param4)
        writer.name("param5")
        nullableStringAdapter.toJson(writer, value.param5)
        writer.name("param6")
        nullableStringAdapter.toJson(writer, value.param6)
        writer.name("param7")
        nullableStringAdapter.toJson(writer, value.param7)
        writer.name("param8")
        nullableStringAdapter.toJson(writer, value.param8)
        writer.name("param9")
        nullableStringAdapter.toJson(writer, value.param9)
        writer.name("param10")
        nullableStringAdapter.toJson(writer, value.param10)
        // couponCode is written under c_code so that the output reads back through fromJson, which
        // matches c_code at index 14.
        writer.name("c_code")
        nullableStringAdapter.toJson(writer, value.couponCode)
        writer.name("discount")
        // The Float is written as-is, so a value parsed from 0.1 may print with extra digits from
        // Float-to-decimal conversion.
        nullableFloatAdapter.toJson(writer, value.discount)
        writer.name("revenue")
        nullableDoubleAdapter.toJson(writer, value.revenue)
        writer.name("ev")
        // ev is written last, after every scalar key. Each map value is serialised by the adapter
        // Moshi resolves for it, and endObject then closes the object opened above.
        mutableMapOfStringAnyAdapter.toJson(writer, value.ev)
        writer.endObject()
    }
}
