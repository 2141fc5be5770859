/*
 * Manages one TCP or TLS socket connection. initSocket connects on a coroutine, opens data
 * streams, calls onResumed on the StreamingManager instance and starts a timer that polls the
 * input stream, passing each chunk it reads to onData. Reads run one at a time under a lock on the
 * controller, so chunks arrive in order. End of stream, an unexpected read error or a failed
 * connect leads to reConnect, which tears everything down, sleeps for the configured interval and
 * calls initSocket again. requestSocket writes strings to the open stream, and close runs the
 * teardown on a new thread.
 */
package com.brivibex.msxtream.stream

import com.brivibex.msxtream.utils.config.LogConfig
import com.brivibex.msxtream.utils.config.StreamerConfig
import com.brivibex.msxtream.utils.constants.SocketMode

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.Inet4Address
import java.net.InetAddress
import java.net.Socket
import java.net.SocketException
import java.net.SocketTimeoutException
import java.security.SecureRandom
import java.util.Timer
import java.util.TimerTask

import javax.net.ssl.KeyManager
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

import kotlin.concurrent.thread

class SocketController(val onData: (data: ByteArray) -> Unit) {
    companion object {
        /**
         * This is companion state, so every instance shares one flag. initSocket sets it false and
         * onClose sets it true, and reConnect does nothing while it is true, so a controller shut
         * by close is not reopened.
         */
        var isConnectionClosed: Boolean = true
    }

    private var socketConnection: Socket? = null
    private var socketOutputStream: DataOutputStream? = null
    private var socketInputStream: DataInputStream? = null
    private var readTimer: Timer? = null
    private var readTask: TimerTask? = null
    /**
     * Teardown sets the flag, stops the timer, then closes the streams and the socket. Each close
     * ignores IOException so one failure does not skip the rest. The nulled fields make the read
     * task and requestSocket do nothing afterwards.
     */
    private fun onClose() {
        isConnectionClosed = true
        stopReading()
        try {
            socketOutputStream?.close()
        } catch (io: IOException) {
        }
        try {
            socketInputStream?.close()
        } catch (io: IOException) {
        }

        try {
            socketConnection?.close()
        } catch (io: IOException) {
        }

        socketInputStream = null
        socketOutputStream = null
        socketConnection = null
    }

    /**
     * This only acts while the connection is marked open. Any exception, including an interrupted
     * sleep, is swallowed, so no further retry starts from here.
     */
    internal fun reConnect() {
        if (!isConnectionClosed) {
            try {
                onClose()
                Thread.sleep(StreamerConfig.reconnectTimeInterval.toLong())
                initSocket()
            } catch (_: Exception) {
            }
        }
    }

    private fun startReading() {
        // The guard keeps a second timer from being scheduled while a read loop already exists.
        if (readTimer == null || readTask == null) {
            readTimer = Timer()
            val task = object : TimerTask() {
                override fun run() {
                    // Each tick launches an IO coroutine, so the timer thread never blocks on a
                    // read. Overlapping coroutines wait on the lock below.
                    GlobalScope.launch(Dispatchers.IO) {
                        // One read and its hand-off at a time, so chunks reach the parser in order.
                        synchronized(this@SocketController) { try {
                            if (socketInputStream != null) {
                                val socketBufferSize = StreamerConfig.socketBufferSize
                                // A fresh buffer is used for each read, and only the filled prefix
                                // is passed on. For example, 300 bytes read into a 1024-byte
                                // buffer yields a 300-byte array.
                                val buffer = ByteArray(socketBufferSize)
                                val readBytesCount = socketInputStream?.read(buffer)
                                if (readBytesCount != null) {
                                    if (readBytesCount > 0) {
                                        onData(buffer.copyOfRange(0, readBytesCount))
                                    } else if (readBytesCount == -1) {
                                        reConnect()
                                    }
                                }
                            }
                        } catch (_: SocketException) {
                        } catch (e: Exception) {
                            // A SocketException, such as one raised when onClose closes the stream
                            // mid-read, is dropped silently. Any other error is logged and leads
                            // to reConnect.
                            LogConfig.getInstance().printLog(e.toString(), SocketController::class.java.simpleName)
                            println("Exception: ${e.stackTraceToString()}")
                            reConnect()
                        } }
                    }
                }
            }
            readTask = task

            // The first poll comes after one socketReadInterval in milliseconds, and later polls
            // repeat at that same period.
            readTimer?.schedule(task, StreamerConfig.socketReadInterval.toLong(), StreamerConfig.socketReadInterval.toLong())
        }
    }

    private fun stopReading() {
        // Nulling both fields after cancelling lets startReading schedule a new timer on the next
        // connection.
        if (readTask != null) {
            readTask?.cancel()
            readTimer?.cancel()
            readTimer = null
            readTask = null
        }
    }

    fun close() {
        try {
            // The caller does not block while the streams and the socket are closed.
            thread(start = false) { onClose() }.start()
        } catch (io: IOException) {
            LogConfig.getInstance().printLog(io.toString(), SocketController::class.java.simpleName)
        } catch (its: IllegalThreadStateException) {
            LogConfig.getInstance().printLog(its.toString(), SocketController::class.java.simpleName)
        }
    }

    fun initSocket() {
        GlobalScope.launch {
            // The connection is marked open before connecting, so a failed attempt still passes
            // reConnect's check and retries.
            isConnectionClosed = false
            try {
                socketConnection = if (StreamerConfig.socketMode == SocketMode.TLS) {
                    val sslContext: SSLContext = SSLContext.getInstance("TLS")
                    sslContext.init(emptyArray<KeyManager>(), null, SecureRandom())
                    val socketFactory: SSLSocketFactory = sslContext.socketFactory
                    // The first IPv4 address is preferred. If there is none, the address from
                    // getByName is used instead.
                    val inetAddresses = InetAddress.getAllByName(StreamerConfig.socketHostUrl)
                    var inetAddress: InetAddress? = null
                    for (address in inetAddresses) {
                        if (address is Inet4Address) {
                            inetAddress = address
                            break
                        }
                    }
                    val plainSocket = Socket(
                        inetAddress ?: InetAddress.getByName(StreamerConfig.socketHostUrl),
                        StreamerConfig.socketHostPort
                    )
                    // TLS is layered over the connected plain socket, using the host name for the
                    // handshake. true makes closing the TLS socket also close the plain one.
                    val socket: SSLSocket = socketFactory.createSocket(
                        plainSocket,
                        StreamerConfig.socketHostUrl,
                        StreamerConfig.socketHostPort,
                        true
                    ) as SSLSocket
                    try {
                        val sslParameters = socket.sslParameters
                        // HTTPS endpoint identification makes the handshake check the server
                        // certificate against the host name.
                        sslParameters.endpointIdentificationAlgorithm = "HTTPS"
                        socket.sslParameters = sslParameters
                        socket.startHandshake()
                    } catch (e: IOException) {
                        // The half-built socket is closed before the rethrow, so the outer catch
                        // can reconnect without leaving it open.
                        try {
                            socket.close()
                        } catch (_: IOException) {
                        }
                        throw e
                    }

                    socket
                } else {
                    Socket(InetAddress.getByName(StreamerConfig.socketHostUrl), StreamerConfig.socketHostPort)
                }

                // Streams are opened and reading started only for a connected socket.
                socketConnection?.let {
                    if (it.isConnected) {
                        socketOutputStream = DataOutputStream(it.getOutputStream())
                        socketInputStream = DataInputStream(it.getInputStream())
                        // onOpen
                        StreamingManager.getInstance().onResumed()
                        // onMessage
                        startReading()
                    }
                }
            } catch (st: SocketTimeoutException) {
                // Timeouts and other I/O failures both retry through reConnect first, so the log
                // line comes only after its sleep.
                reConnect()
                LogConfig.getInstance()
                    .printLog(st.toString(), SocketController::class.java.simpleName)
            } catch (io: IOException) {
                reConnect()
                LogConfig.getInstance().printLog(io.toString(), SocketController::class.java.simpleName)
            }
        }
    }

    fun requestSocket(request: String) {
        // Requests are dropped when there is no socket. Each write runs in its own coroutine, so
        // back-to-back requests have no guaranteed order.
        if (socketConnection != null) {
            GlobalScope.launch {
                try {
                    // The string is sent as UTF-8 bytes exactly as given, with no delimiter added.
                    socketOutputStream?.write(request.toByteArray())
                    socketOutputStream?.flush()
                } catch (sl: SSLException) {
                    LogConfig.getInstance()
                        .printLog(sl.toString(), SocketController::class.java.simpleName)
                } catch (se: SocketException) {
                    LogConfig.getInstance()
                        .printLog(se.toString(), SocketController::class.java.simpleName)
                }
            }
        }
    }
}
