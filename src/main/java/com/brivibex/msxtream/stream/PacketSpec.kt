/*
 * Pairs a packet type with its BinarySpec entries keyed by Int.
 */
package com.brivibex.msxtream.stream

data class PacketSpec(
    val packetType: Int,
    val packets: Map<Int, BinarySpec>
)
