package com.solsavik.sdk

import com.squareup.moshi.JsonClass

/**
 * A server response: success is required, every other field may be null. Moshi reads and writes
 * it through ResponseDataJsonAdapter.
 */
@JsonClass(generateAdapter = true)
class ResponseData(
    val success: Boolean,
    val id: String?,
    val ad: String?,
    val adId: String?,
    val camp: String?,
    val campId: String?,
    val adSet: String?,
    val adSetId: String?,
    val channel: String?,
    val p1: String?,
    val p2: String?,
    val p3: String?,
    val p4: String?,
    val p5: String?,
    val clickId: String?,
    val dlv: String?,
    val pid: String?,
    val partner: String?,
    val isRetargeting: Boolean?,
    val message: String?,
    val data: DlData?
)
