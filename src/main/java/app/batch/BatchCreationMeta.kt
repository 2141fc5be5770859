/*
 * Bundles the result of building one batch: the optional payload, plus which event data points and
 * device attributes were dropped and which were batched.
 */
package app.batch

import app.db.entities.DataPointEntity
import batch.BatchPayload
import batch.DeviceAttributeDataPoint

data class BatchCreationMeta(
    val batchBase: BatchPayload?,
    val droppedEventsList: List<DataPointEntity>,
    val batchedEventsList: List<DataPointEntity>,
    val droppedAttributes: List<DeviceAttributeDataPoint>,
    val batchedAttributes: List<DeviceAttributeDataPoint>
)
