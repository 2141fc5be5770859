/*
 * Streaming request envelope. Gson writes both type fields under snake_case keys, next to any Data
 * payload.
 */
package com.brivibex.msxtream.model

import com.google.gson.annotations.SerializedName

data class Request(
    @SerializedName("streaming_type")
    var streamingType: String,
    @SerializedName("request_type")
    var requestType: String,
    var session: String,
    val data: Data
)
