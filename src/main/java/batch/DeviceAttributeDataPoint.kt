/*
 * Models one device attribute as a serializable record keyed name, value, type and gmt_ts, with
 * the value encoded through AnySerializer.
 */
package batch

import app.sdk.AttributeDataType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import app.serialization.AnySerializer

/**
 * The fixed SerialName sets this class's polymorphic type name, and because attributeDataType is
 * transient, decoding restores it as STRING.
 */
@Serializable
@SerialName("com.moengage.core.internal.model.data.DeviceAttributeDataPoint")
data class DeviceAttributeDataPoint(
    @SerialName("name")
    val attributeName: String,
    @SerialName("value")
    @Serializable(with = AnySerializer::class)
    val attributeValue: Any?,
    @SerialName("type")
    val attributeType: ActivityBinder? = null,
    @Transient
    val attributeDataType: AttributeDataType = AttributeDataType.STRING,
    @SerialName("gmt_ts")
    val trackedTime: Long
)
