package com.brivibex.network.model.response

import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class BaseMainResponse<T>(rawResp: String): APIResponse(rawResp) {

  var response: BaseResponse<T>? = null

  /**
   * Builds a new object from rawResp; this one's response stays null. Pass the full generic Type.
   */
  override fun parse(type: Type): BaseMainResponse<*> {
    val c = Gson()
    // An empty body parses to null and is reported as unreadable, like a body that is not JSON.
    return c.fromJson(rawResp, type) as BaseMainResponse<*>? ?: throw JsonParseException("Empty response")
  }
}
