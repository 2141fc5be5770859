/*
 * Reads a little-endian number from a byte array at an offset. The caller picks the type by
 * passing a companion object such as Short or Double.
 */
package com.brivibex.msxtream.utils

import java.nio.ByteBuffer
import java.nio.ByteOrder

class Extensions {

    companion object {
        /**
         * Any other type gives 0, so getData copies an empty range and returns 0.
         */
        private fun <T> getBytes(type: T): Int { //bytes size
            if (type is Byte.Companion)
                return 1 //1-byte
            else if (type is Short.Companion)
                return (Short.SIZE_BITS / 8) //2-byte
            else if (type is Int.Companion)
                return (Int.SIZE_BITS / 8) //4-byte
            else if (type is Double.Companion)
                return (Double.SIZE_BITS / 8) //8-byte
            return 0
        }

        fun <T> getData(bytes: ByteArray, offset: Int, type:T): Number {
            // Only the value's bytes are copied, so offset plus size must not exceed bytes.size,
            // or copyOfRange throws.
            val buffer = ByteBuffer.wrap(bytes.copyOfRange(offset, offset + getBytes(type)))
            // Low byte first, so the bytes 0x01, 0x00 read as Short give 1, not 256.
            buffer.order(ByteOrder.LITTLE_ENDIAN)
            if (type is Byte.Companion)
                return buffer.get().toInt()
            else if (type is Short.Companion)
                return buffer.short.toInt()
            else if (type is Int.Companion)
                return buffer.int
            else if (type is Double.Companion)
                return buffer.double
            return 0
        }

    }

}
