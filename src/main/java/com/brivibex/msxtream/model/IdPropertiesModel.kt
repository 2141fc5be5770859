package com.brivibex.msxtream.model

import com.brivibex.msxtream.interface_.Data
import com.brivibex.msxtream.utils.constants.FieldKey

/**
 * A subscriber of one screen: the keys it wants and the callback that receives each decoded packet.
 */
data class IdPropertiesModel(
    val screenName: String,
    val streamingKeys: List<FieldKey>,
    val onData: (Data) -> Unit
)
