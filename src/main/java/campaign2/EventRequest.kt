package campaign2

import org.json.JSONObject as QueryParams
import network.BaseRequest2

/**
 * All five arguments are required; none has a default or accepts null.
 */
internal class EventRequest(
  baseRequest: BaseRequest2,
  val payload: QueryParams,
  val queryParams: QueryParams,
  val meta: QueryParams,
  val requestId:String,
) : BaseRequest2(baseRequest)
