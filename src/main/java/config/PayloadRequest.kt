/*
 * Builds a request from an existing base request plus a config payload.
 */
package config

import network.BaseRequest2

class PayloadRequest(baseRequest: BaseRequest2, val payload: ConfigPayload): BaseRequest2(baseRequest) {
}
