/*
 * Response envelope holding an info ID, nullable data and message fields.
 */
package com.brivibex.network.model.response

data class BaseResponse<DATA>(
    var infoID: String,
    var data: DATA?,
    var infoMsg: String?,
    var msgID: String?,
    var svcName: String?,
    var svcGroup: String?
)
