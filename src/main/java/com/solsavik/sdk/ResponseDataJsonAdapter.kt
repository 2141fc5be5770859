/*
 * Converts ResponseData to and from a JSON object using Moshi. The constructor gets one delegate
 * adapter per value type from the given Moshi instance. fromJson matches each key by its index in
 * options, keeps the values in locals, and builds ResponseData only after the closing brace is
 * read. toJson writes the same 21 keys in the same fixed order. Only "success" is required; every
 * other property may be absent or null.
 */
package com.solsavik.sdk

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ResponseDataJsonAdapter public constructor(moshi: Moshi) :
    JsonAdapter<ResponseData>() {
  /**
   * selectName returns a position in this list: "success" is 0 and "data" is 20. Reordering or
   * inserting a name means renumbering every branch in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "id", "ad", "adId",
      "camp", "campId", "adSet", "adSetId", "channel", "p1", "p2", "p3", "p4", "p5", "clickId",
      "dlv", "pid", "partner", "isRetargeting", "message", "data")

  /**
   * This non-null adapter is used only for "success". The last argument is the property name Moshi
   * reports in error messages.
   */
  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "success")

  /**
   * This single adapter serves all 18 String properties, so the "id" label does not limit its use
   * to that key.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "id")

  /**
   * javaObjectType asks for the boxed Boolean, so a JSON null yields Kotlin null instead of
   * failing.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isRetargeting")

  private val nullableDlDataAdapter: JsonAdapter<DlData?> =
      moshi.adapter(DlData::class.java, emptySet(), "data")

  /**
   * 34 is the exact length of "GeneratedJsonAdapter(ResponseData)": 21 + 12 + 1 characters.
   */
  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ResponseData").append(')') }

  public override fun fromJson(reader: JsonReader): ResponseData {
    // Every local starts as null, so after the loop a missing key can be told apart from a present
    // one.
    var success: Boolean? = null
    var id: String? = null
    var ad: String? = null
    var adId: String? = null
    var camp: String? = null
    var campId: String? = null
    var adSet: String? = null
    var adSetId: String? = null
    var channel: String? = null
    var p1: String? = null
    var p2: String? = null
    var p3: String? = null
    var p4: String? = null
    var p5: String? = null
    var clickId: String? = null
    var dlv: String? = null
    var pid: String? = null
    var partner: String? = null
    var isRetargeting: Boolean? = null
    var message: String? = null
    var data: DlData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Each known name maps to its options index and any other name maps to -1. If a key appears
      // twice, the later value overwrites the earlier one.
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for "success" fails right here. A missing "success" key fails
          // only after the loop.
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
        }
        1 -> {
          id = nullableStringAdapter.fromJson(reader)
        }
        2 -> {
          ad = nullableStringAdapter.fromJson(reader)
        }
        3 -> {
          adId = nullableStringAdapter.fromJson(reader)
        }
        4 -> {
          camp = nullableStringAdapter.fromJson(reader)
        }
        5 -> {
          campId = nullableStringAdapter.fromJson(reader)
        }
        6 -> {
          adSet = nullableStringAdapter.fromJson(reader)
        }
        7 -> {
          adSetId = nullableStringAdapter.fromJson(reader)
        }
        8 -> {
          channel = nullableStringAdapter.fromJson(reader)
        }
        9 -> {
          p1 = nullableStringAdapter.fromJson(reader)
        }
        10 -> {
          p2 = nullableStringAdapter.fromJson(reader)
        }
        11 -> {
          p3 = nullableStringAdapter.fromJson(reader)
        }
        12 -> {
          p4 = nullableStringAdapter.fromJson(reader)
        }
        13 -> {
          p5 = nullableStringAdapter.fromJson(reader)
        }
        14 -> {
          clickId = nullableStringAdapter.fromJson(reader)
        }
        15 -> {
          dlv = nullableStringAdapter.fromJson(reader)
        }
        16 -> {
          pid = nullableStringAdapter.fromJson(reader)
        }
        17 -> {
          partner = nullableStringAdapter.fromJson(reader)
        }
        18 -> {
          // A JSON null and an absent key both leave isRetargeting as null.
          isRetargeting = nullableBooleanAdapter.fromJson(reader)
        }
        19 -> {
          message = nullableStringAdapter.fromJson(reader)
        }
        20 -> {
          data = nullableDlDataAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, nested objects or arrays included, so the next
          // hasNext sees the following name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // {"success":true} yields an object whose other properties are all null. {"id":"x"} throws
    // here, because success is still null.
    return ResponseData(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        id = id,
        ad = ad,
        adId = adId,
        camp = camp,
        campId = campId,
        adSet = adSet,
        adSetId = adSetId,
        channel = channel,
        p1 = p1,
        p2 = p2,
        p3 = p3,
        p4 = p4,
        p5 = p5,
        clickId = clickId,
        dlv = dlv,
        pid = pid,
        partner = partner,
        isRetargeting = isRetargeting,
        message = message,
        data = data
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ResponseData?) {
    // This adapter rejects a null value; wrapping it with nullSafe() lets nulls be written as JSON
    // null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written, even when its value is null. Whether a null pair actually appears in
    // the output depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("ad")
    nullableStringAdapter.toJson(writer, value_.ad)
    writer.name("adId")
    nullableStringAdapter.toJson(writer, value_.adId)
    writer.name("camp")
    nullableStringAdapter.toJson(writer, value_.camp)
    writer.name("campId")
    nullableStringAdapter.toJson(writer, value_.campId)
    writer.name("adSet")
    nullableStringAdapter.toJson(writer, value_.adSet)
    writer.name("adSetId")
    nullableStringAdapter.toJson(writer, value_.adSetId)
    writer.name("channel")
    nullableStringAdapter.toJson(writer, value_.channel)
    writer.name("p1")
    nullableStringAdapter.toJson(writer, value_.p1)
    writer.name("p2")
    nullableStringAdapter.toJson(writer, value_.p2)
    writer.name("p3")
    nullableStringAdapter.toJson(writer, value_.p3)
    writer.name("p4")
    nullableStringAdapter.toJson(writer, value_.p4)
    writer.name("p5")
    nullableStringAdapter.toJson(writer, value_.p5)
    writer.name("clickId")
    nullableStringAdapter.toJson(writer, value_.clickId)
    writer.name("dlv")
    nullableStringAdapter.toJson(writer, value_.dlv)
    writer.name("pid")
    nullableStringAdapter.toJson(writer, value_.pid)
    writer.name("partner")
    nullableStringAdapter.toJson(writer, value_.partner)
    writer.name("isRetargeting")
    nullableBooleanAdapter.toJson(writer, value_.isRetargeting)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("data")
    nullableDlDataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
