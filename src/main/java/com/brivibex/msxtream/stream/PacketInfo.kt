/*
 * Holds packet specs keyed by Int and two object lengths.
 */
package com.brivibex.msxtream.stream

data class PacketInfo(
    val packetSpec: Map<Int, PacketSpec>,
    val bidAskObjLen: Int,
    val intradayOHLCObjLen: Int
)
