package campaign2

import nortavan.MetaState
import app.sdk.DeviceType
import org.json.JSONObject
import network.BaseRequest2

/**
 * @property deviceType Type of device
 * @property inSessionAttributes Session attributes
 * @property currentUserIdentifiers Current user identifiers
 */
internal class AppStateRequest(
  baseRequest: BaseRequest2,
  val deviceType: DeviceType,
  val inSession: Boolean,
  val sessionData: MetaState?,
  val inSessionAttributes: JSONObject,
  val currentUserIdentifiers: JSONObject
) : BaseRequest2(baseRequest) {
  /**
   * Fixed literal, not derived; StatRequest.sdkVersion3 is a separate string, so changing one
   * leaves the other unchanged.
   */
  val sdkVersion2 = "9.4.0"
}
