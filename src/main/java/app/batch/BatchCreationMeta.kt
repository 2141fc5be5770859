package app.batch

import datapoint.DataPointEntity
import batch.BatchPayload
import batch.DeviceAttributeDataPoint

/**
 * Splits events and device attributes into batched and dropped lists; batch may be null.
 */
data class BatchCreationMeta(
    val batch: BatchPayload?,
    val droppedEvents: List<DataPointEntity>,
    val batchedEvents: List<DataPointEntity>,
    val droppedDeviceAttributes: List<DeviceAttributeDataPoint>,
    val batchedDeviceAttributes: List<DeviceAttributeDataPoint>
)
