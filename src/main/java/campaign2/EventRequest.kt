/*
 * Holds an event's payload, query parameters, meta object and request id on top of a base request.
 */
package campaign2

import org.json.JSONObject
import network.BaseRequest2

internal class EventRequest(
  baseRequest: BaseRequest2,
  val payload: JSONObject,
  val queryParams: JSONObject,
  val meta: JSONObject,
  val requestId:String,
) : BaseRequest2(baseRequest)
