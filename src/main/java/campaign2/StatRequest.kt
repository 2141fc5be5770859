/*
 * Pairs a base request with one Stat and a fixed SDK version string.
 */
package campaign2

import network.BaseRequest2
import model.Stat

internal class StatRequest(request: BaseRequest2, val stat: Stat) : BaseRequest2(request) {
  val sdkVersion3 = "9.4.0"
}
