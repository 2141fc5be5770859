package config

import network.BaseRequest

/**
 * Builds on the given base request and adds the config payload.
 */
class PayloadRequest(baseRequest: BaseRequest, val payload: ConfigPayload): BaseRequest(baseRequest) {
}
