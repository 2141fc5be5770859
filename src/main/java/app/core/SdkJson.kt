package app.core

import app.sync2.BatchSettings
import kotlinx.serialization.json.Json

/**
 * The JSON settings batches are stored and sent with.
 */
internal val sdkJson: Json get() = BatchSettings.getJson()
