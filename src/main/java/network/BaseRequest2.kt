/*
 * Bundles the identity fields every network request carries, along with the key and flag that
 * control payload encryption.
 */
package network

import model.PlatformInfo
import security.EncryptionKey
import app.device.LegacyJsonBuilder
import utils.sdkVersionCode

open class BaseRequest2(
    val appId: String,
    @Deprecated(message = "Use queryParams instead")
    val defaultParams: LegacyJsonBuilder,
    val uniqueId: String,
    val platformInfo: PlatformInfo,
    val networkDataEncryptionKey: EncryptionKey = EncryptionKey.defaultKey(),
    val isEncrypted: Boolean = false,
) {

    /**
     * Read from sdkVersionCode when each instance is constructed, not passed in by callers.
     */
    val sdkVersion = sdkVersionCode

    /**
     * Copies all fields from another request except isEncrypted, which is taken from this argument
     * (false by default) instead of being inherited.
     */
    constructor(baseRequest: BaseRequest2, isEncrypted: Boolean = false) : this(
        appId = baseRequest.appId,
        defaultParams = baseRequest.defaultParams,
        uniqueId = baseRequest.uniqueId,
        platformInfo = baseRequest.platformInfo,
        networkDataEncryptionKey = baseRequest.networkDataEncryptionKey,
        isEncrypted = isEncrypted,
    )
}
