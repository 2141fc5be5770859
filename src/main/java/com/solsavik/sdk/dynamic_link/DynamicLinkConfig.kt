package com.solsavik.sdk.dynamic_link

import com.squareup.moshi.JsonClass

/**
 * A dynamic link request: the first four fields are required, the rest default to null. Moshi
 * reads and writes it through DynamicLinkConfigJsonAdapter.
 */
@JsonClass(generateAdapter = true)
class DynamicLinkConfig(
    val installId: String,
    val appKey: String,
    val templateId: String,
    val link: String,
    val brandDomain: String? = null,
    val deepLinkValue: String? = null,
    val sdkParameter: Map<String, String>? = null,
    val redirection: Redirection? = null,
    val attrParameter: Map<String, String>? = null,
    val socialMedia: SocialMedia? = null
)
