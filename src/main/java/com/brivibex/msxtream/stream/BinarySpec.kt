/*
 * Describes one wire field: its binary type, the key it fills, and a formatter that takes the raw
 * string and precision. The formatter returns the value unchanged by default.
 */
package com.brivibex.msxtream.stream

import com.brivibex.msxtream.utils.constants.BinaryType
import com.brivibex.msxtream.utils.constants.FieldKey

data class BinarySpec(val type: BinaryType, val key: FieldKey, val format: (String, Int) -> String = { value, _ -> value })
