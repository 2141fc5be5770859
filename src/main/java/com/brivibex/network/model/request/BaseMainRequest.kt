/*
 * Wraps a BaseRequest; its string form is this wrapper's JSON passed through
 * Encryption.checkAndEncryptRequest.
 */
package com.brivibex.network.model.request

import com.brivibex.network.Encryption
import com.brivibex.network.webservice.WebService

class BaseMainRequest<T>(var request: BaseRequest<T>): APIRequest() {

    override fun toString(): String {
        val ji = WebService.HttpConstants.toJsonString(this)
        val encReq = Encryption.checkAndEncryptRequest(ji)
        return encReq
    }
}
