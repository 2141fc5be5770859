/*
 * Holds process-wide socket streaming settings as mutable companion fields, with defaults for
 * port, buffer size and timing intervals.
 */
package com.brivibex.msxtream.utils.config

import com.brivibex.msxtream.utils.constants.SocketMode

class StreamerConfig {

    companion object {
        /*MARK: PARAMs required for Socket connection*/
        lateinit var socketMode: SocketMode
        /**
         * Reading this before it is assigned throws.
         */
        lateinit var socketHostUrl: String
        var socketHostPort: Int = 0
        var socketBufferSize: Int = 20480

        var binaryStream = true
        var reconnectTimeInterval = 5000L
        var socketReadInterval: Long = 100L
    }

}
