/*
 * Keeps a raw response body; subclasses parse it given a reflection Type.
 */
package com.brivibex.network.model.response

import java.lang.reflect.Type

abstract class APIResponse(var rawResp: String) {

  abstract fun parse(type: Type): BaseMainResponse<*>
}
