package com.brivibex.msxtream.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * data accepts any Data implementation, including both quote response types.
 */
data class Request(
    @c_2("streaming_type")
    var streamingType: String,
    @c_2("request_type")
    var requestType: String,
    var session: String,
    val data: Data
)
