/*
 * Keeps one shared registry of which screens want level-one quotes, level-two quotes and intraday
 * OHLC for which symbols, and turns changes in it into newline-terminated JSON subscribe or
 * unsubscribe requests on a socket. Raw socket data goes to a binary or JSON parser, depending on
 * StreamerConfig.binaryStream. Parsed objects come back through processResponse and are handed to
 * the onData callbacks registered for their symbol. Each stream kind keeps two maps that must stay
 * in step: screen to symbols, and symbol to subscribers. A single mutable request object is
 * rewritten before every send, so the request's symbols, streaming type and request type are
 * always whatever the last send method set.
 */
package com.brivibex.msxtream.stream

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.brivibex.msxtream.model.Data
import com.brivibex.msxtream.model.IdPropertiesModel
import com.brivibex.msxtream.model.IntradayOHLCResponse
import com.brivibex.msxtream.model.QuoteLevelOneResponse
import com.brivibex.msxtream.model.QuoteLevelTwoResponse
import com.brivibex.msxtream.model.Request
import com.brivibex.msxtream.model.StreamRequestModel
import com.brivibex.msxtream.model.StreamingSymbolModel
import com.brivibex.msxtream.utils.config.StreamerConfig
import com.brivibex.msxtream.utils.constants.StreamRequestType
import com.brivibex.msxtream.utils.constants.StreamingType

import com.google.gson.Gson

class StreamingManager : LifecycleObserver {

    /**
     * Template reused for every outgoing message. It starts as a QUOTE subscribe with an empty
     * session. Each send method overwrites its symbols, streamingType and requestType, while the
     * session persists from setSessionID.
     */
    private val streamRequestModel =
        StreamRequestModel(
            Request(
                StreamingType.QUOTE.value,
                StreamRequestType.SUBSCRIBE.value,
                "",
                Data()
            )
        )

    /**
     * Read when each request is built, not when a subscription is made. It switches level one
     * between L1S and QUOTE, and level two between L2S and QUOTE2, for both subscribe and
     * unsubscribe.
     */
    private var isSnapshot = false

    /**
     * Both parsers are created lazily in initConnection and are not cleared by closeConnection, so
     * later connections reuse them after resetData.
     */
    private var binaryParser: BinaryParser? = null
    private var jsonParser: JsonParser? = null

    companion object {

        /**
         * When true, onPause and onResume leave the socket untouched, so only explicit calls open
         * or close it.
         */
        private var disableLifecycleObserver = false

        fun setDisableLifecycleObserver(disable: Boolean) {
            disableLifecycleObserver = disable
        }

        /**
         * Written only by subscribeLevel1, with the screen of the latest level-one subscription.
         */
        var screenName = ""

        /**
         * Shared through the companion object. Null means no connection, and initConnection uses
         * that as its guard. Requests built while it is null are dropped by the safe call in
         * sendRequest.
         */
        var socketController: SocketController? = null

        /**
         * Created eagerly. Any other instance would share the companion maps and socket but have
         * its own request template, snapshot flag and parsers.
         */
        private val instance: StreamingManager = StreamingManager()

        fun getInstance() = instance

        val streamingTypes = BinaryDefaultSpec.streamingTypes
        var packetInfo = BinaryDefaultSpec.defaultPacketInfo

        // Level 1 subscribers
        private var l1SymSubscribers = mutableMapOf<String, MutableList<StreamingSymbolModel>>()
        /**
         * Symbol to subscriber list; its key set is exactly what gets sent to the server. Example:
         * if screens A and B both subscribe "X", this holds X→[A, B], while l1SymSubscribers holds
         * A→[X] and B→[X].
         */
        private var l1SubscribersSym = mutableMapOf<String, MutableList<IdPropertiesModel>>()

        // Level 2 subscribers
        private var l2SymSubscribers = mutableMapOf<String, MutableList<StreamingSymbolModel>>()
        private var l2SubscribersSym = mutableMapOf<String, MutableList<IdPropertiesModel>>()

        // OHLC subscribers
        private var intradaySymSubscribers = mutableMapOf<String, MutableList<StreamingSymbolModel>>()
        private var intradaySubscribersSym = mutableMapOf<String, MutableList<IdPropertiesModel>>()
    }


    /**
     * Closes and drops the controller so initConnection can build a new one. It then empties the
     * level-one and level-two registries and clears buffered parser state.
     */
    fun closeConnection() {
        socketController?.close()
        socketController = null
        setInitialState()
        resetData()
    }

    fun disableSnapshot() {
        isSnapshot = false
    }

    fun enableSnapshot() {
        isSnapshot = true
    }

    /**
     * A second call while a controller exists returns early and keeps subscriptions. Otherwise
     * setInitialState empties the level-one and level-two registries, so subscriptions made before
     * this call are lost.
     */
    fun initConnection() {
        if (socketController != null) {
            println("socketController not null")
            return
        }

        // Routes each incoming chunk to one parser by the global config flag. Both parsers feed
        // the same processResponse.
        socketController = SocketController { data ->
            if (StreamerConfig.binaryStream) {
                binaryParser?.setBinaryData(data)
            } else {
                jsonParser?.setJsonData(data)
            }
        }
        setInitialState()
        if (binaryParser == null) {
            println("binaryParser null")
            binaryParser = BinaryParser { data ->
                processResponse(data)
            }
        }
        if (jsonParser == null) {
            jsonParser = JsonParser { data ->
                processResponse(data)
            }
        }
        // Reached only after both parsers exist.
        socketController?.initSocket()
    }

    /**
     * Sends the complete current symbol set rather than a delta. When no symbols remain, it sends
     * an intraday unsubscribe with an empty symbol list instead.
     */
    private fun intradaySubscribeSymbols() {
        if (intradaySubscribersSym.keys.isNotEmpty()) {
            streamRequestModel.request.apply {
                data.symbols.clear()
                data.symbols.addAll(intradaySubscribersSym.keys.map { StreamingSymbolModel(it) })
                streamingType = StreamingType.INTRADAY_OHLC.value
                requestType = StreamRequestType.SUBSCRIBE.value
            }
            sendRequest()
        } else {
            sendUnsubscribeIntraday()
        }
    }

    /**
     * Same pattern as the intraday version; the stream type depends on isSnapshot at this moment.
     */
    private fun l1SubscribeSymbols() {
        if (l1SubscribersSym.keys.isNotEmpty()) {
            streamRequestModel.request.apply {
                data.symbols.clear()
                data.symbols.addAll(l1SubscribersSym.keys.map { StreamingSymbolModel(it) })
                streamingType = if (isSnapshot) StreamingType.L1S.value else StreamingType.QUOTE.value
                requestType = StreamRequestType.SUBSCRIBE.value
            }
            sendRequest()
        } else {
            sendUnsubscribeLevel1()
        }
    }

    /**
     * Level-two counterpart of l1SubscribeSymbols, using L2S or QUOTE2.
     */
    private fun l2SubscribeSymbols() {
        if (l2SubscribersSym.keys.isNotEmpty()) {
            streamRequestModel.request.apply {
                data.symbols.clear()
                data.symbols.addAll(l2SubscribersSym.keys.map { StreamingSymbolModel(it) })
                streamingType = if (isSnapshot) StreamingType.L2S.value else StreamingType.QUOTE2.value
                requestType = StreamRequestType.SUBSCRIBE.value
            }
            sendRequest()
        } else {
            sendUnsubscribeLevel2()
        }

    }

    /**
     * Only closes the socket. The controller and registries stay, so onResume can reopen the same
     * controller; re-sending subscriptions is left to onResumed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    @Suppress("UNUSED")
    private fun onPause() {
        if (!disableLifecycleObserver) {
            socketController?.close()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    @Suppress("UNUSED")
    private fun onResume() {
        if (!disableLifecycleObserver) {
            socketController?.initSocket()
        }
    }

    /**
     * Clears parser state and re-sends the full symbol set for each stream kind that has
     * subscribers. The checks stop empty kinds from sending unsubscribe requests.
     */
    fun onResumed() {
        resetData()
        if (l1SubscribersSym.keys.isNotEmpty()) {
            l1SubscribeSymbols()
        }
        if (l2SubscribersSym.keys.isNotEmpty()) {
            l2SubscribeSymbols()
        }
        if (intradaySubscribersSym.keys.isNotEmpty()) {
            intradaySubscribeSymbols()
        }
    }

    /**
     * A level-one subscriber with streamingKeys receives the update only if at least one of those
     * keys has a non-null value. Example: keys [bid, ask] and a response carrying only ask →
     * delivered; carrying neither → skipped. An empty key list means every update is delivered.
     * Level-two and OHLC updates go to all subscribers of the symbol, and other types are ignored.
     */
    private fun processResponse(data: com.brivibex.msxtream.interface_.Data) {
        when (data) {
            is QuoteLevelOneResponse -> l1SubscribersSym[data.symbol]?.forEach { idProperties ->
                var isSendAble = true
                if (idProperties.streamingKeys.isNotEmpty()) {
                    isSendAble = false
                    for (key in idProperties.streamingKeys) {
                        if (data.getValue(key.value) != null) {
                            isSendAble = true
                            break
                        }
                    }
                }
                if (isSendAble) {
                    idProperties.onData.invoke(data)
                }
            }
            is QuoteLevelTwoResponse -> l2SubscribersSym[data.symbol]?.forEach {
                it.onData.invoke(data)
            }
            is IntradayOHLCResponse -> intradaySubscribersSym[data.symbol]?.forEach {
                it.onData.invoke(data)
            }
        }
    }

    /**
     * Called on close and on resume so partial data from an earlier connection is discarded.
     */
    private fun resetData() {
        binaryParser?.resetData()
        jsonParser?.resetData()
    }

    /**
     * Stored in the shared template and included in every later request until changed.
     */
    fun setSessionID(sessionID: String) {
        streamRequestModel.request.session = sessionID
    }

    /**
     * Replaces this screen's level-one symbol list rather than adding to it. The old entries are
     * removed first, which may itself send a request if a symbol lost its last subscriber. A full
     * subscribe is sent only when some symbol is new to the registry or resetSnapshot is true.
     * Example: A holds [X], then B subscribes [X] → no request; B subscribes [Y] → request for X
     * and Y.
     */
    fun subscribeLevel1(idProperties: IdPropertiesModel, symbols: List<String>, resetSnapshot: Boolean = false) {
        screenName = idProperties.screenName
        var resetL1Subscriber = resetSnapshot
        unSubscribeLevel1(idProperties.screenName)
        l1SymSubscribers[idProperties.screenName] = symbols.map { StreamingSymbolModel(it) }.toMutableList()
        symbols.forEach { sym ->
            if (l1SubscribersSym[sym] == null) {
                l1SubscribersSym[sym] = mutableListOf()
                resetL1Subscriber = true
            }
            l1SubscribersSym[sym]?.apply {
                add(idProperties)
                l1SubscribersSym[sym] = this
            }
        }
        if (resetL1Subscriber) {
            l1SubscribeSymbols()
        }
    }

    /**
     * Same replace-then-add flow as subscribeLevel1, but for the level-two maps; it does not
     * update screenName.
     */
    fun subscribeLevel2(idProperties: IdPropertiesModel, symbols: List<String>, resetSnapshot: Boolean = false) {
        var resetL2Subscriber = resetSnapshot
        unSubscribeLevel2(idProperties.screenName)
        l2SymSubscribers[idProperties.screenName] = symbols.map { StreamingSymbolModel(it) }.toMutableList()
        symbols.forEach { sym ->
            if (l2SubscribersSym[sym] == null) {
                l2SubscribersSym[sym] = mutableListOf()
                resetL2Subscriber = true
            }
            l2SubscribersSym[sym]?.apply {
                add(idProperties)
                l2SubscribersSym[sym] = this
            }
        }
        if (resetL2Subscriber) {
            l2SubscribeSymbols()
        }
    }

    /**
     * Same flow as subscribeLevel1, for the intraday OHLC maps.
     */
    fun subscribeOHLC(idProperties: IdPropertiesModel, symbols: List<String>, resetSnapshot: Boolean = false) {
        var resetIntradaySubscribers = resetSnapshot
        unSubscribeOHLC(idProperties.screenName)
        intradaySymSubscribers[idProperties.screenName] = symbols.map { StreamingSymbolModel(it) }.toMutableList()
        symbols.forEach { sym ->
            if (intradaySubscribersSym[sym] == null) {
                intradaySubscribersSym[sym] = mutableListOf()
                resetIntradaySubscribers = true
            }
            intradaySubscribersSym[sym]?.apply {
                add(idProperties)
                intradaySubscribersSym[sym] = this
            }
        }
        if (resetIntradaySubscribers) {
            intradaySubscribeSymbols()
        }
    }

    /**
     * Empties all six maps, then sends three unsubscribes with empty symbol lists. The template is
     * left as an intraday unsubscribe.
     */
    fun unSubscribeAll() {
        l1SymSubscribers.clear()
        l1SubscribersSym.clear()
        l2SymSubscribers.clear()
        l2SubscribersSym.clear()
        intradaySymSubscribers.clear()
        intradaySubscribersSym.clear()

        sendUnsubscribeLevel1()
        sendUnsubscribeLevel2()
        sendUnsubscribeIntraday()
    }

    /**
     * For each symbol the screen held, a list with one entry drops the whole symbol key. Otherwise
     * the first entry whose component1() equals screenName is removed. A new request is sent only
     * when a key disappeared, because removing one of several subscribers leaves the server's
     * symbol set unchanged. An unknown screen does nothing.
     */
    fun unSubscribeLevel1(screenName: String) {
        var reCheckSubscription = false
        l1SymSubscribers[screenName]?.forEach { model ->
            val symbol = model.symbol
            l1SubscribersSym[symbol]?.apply {
                if (size == 1) {
                    l1SubscribersSym.remove(symbol)
                    reCheckSubscription = true
                } else {
                    indexOfFirst {
                        screenName == it.component1()
                    }.apply {
                        if (this != -1) {
                            removeAt(this)
                        }
                    }
                    l1SubscribersSym[symbol] = this
                }
            }
        }
        l1SymSubscribers.remove(screenName)
        if (reCheckSubscription) {
            l1SubscribeSymbols()
        }
    }

    /**
     * Level-two counterpart of unSubscribeLevel1 with the same removal rules.
     */
    fun unSubscribeLevel2(screenName: String) {
        var reCheckSubscription = false
        l2SymSubscribers[screenName]?.forEach { model ->
            val symbol = model.symbol
            l2SubscribersSym[symbol]?.apply {
                if (size == 1) {
                    l2SubscribersSym.remove(symbol)
                    reCheckSubscription = true
                } else {
                    indexOfFirst {
                        screenName == it.component1()
                    }.apply {
                        if (this != -1) {
                            removeAt(this)
                        }
                    }
                    l2SubscribersSym[symbol] = this
                }
            }
        }
        l2SymSubscribers.remove(screenName)
        if (reCheckSubscription) {
            l2SubscribeSymbols()
        }
    }

    /**
     * Intraday counterpart of unSubscribeLevel1 with the same removal rules.
     */
    fun unSubscribeOHLC(screenName: String) {
        var reCheckSubscription = false
        intradaySymSubscribers[screenName]?.forEach { model ->
            val symbol = model.symbol
            intradaySubscribersSym[symbol]?.apply {
                if (size == 1) {
                    intradaySubscribersSym.remove(symbol)
                    reCheckSubscription = true
                } else {
                    indexOfFirst {
                        screenName == it.component1()
                    }.apply {
                        if (this != -1) {
                            removeAt(this)
                        }
                    }
                    intradaySubscribersSym[symbol] = this
                }
            }
        }
        intradaySymSubscribers.remove(screenName)
        if (reCheckSubscription) {
            intradaySubscribeSymbols()
        }
    }

    /**
     * Serialises the whole shared template as one newline-terminated JSON line.
     */
    private fun sendRequest() {
        val jsonString = "${Gson().toJson(streamRequestModel)}\n"
        println("final streaming request:$jsonString")
        socketController?.requestSocket(jsonString)
    }

    /**
     * Sent with an empty symbol list, so it names only the stream and request type.
     */
    private fun sendUnsubscribeIntraday() {
        streamRequestModel.request.apply {
            data.symbols.clear()
            streamingType = StreamingType.INTRADAY_OHLC.value
            requestType = StreamRequestType.UN_SUBSCRIBE.value
        }
        sendRequest()
    }

    /**
     * Uses isSnapshot at send time to choose between L1S and QUOTE.
     */
    private fun sendUnsubscribeLevel1() {
        streamRequestModel.request.apply {
            data.symbols.clear()
            streamingType = if (isSnapshot) StreamingType.L1S.value else StreamingType.QUOTE.value
            requestType = StreamRequestType.UN_SUBSCRIBE.value
        }
        sendRequest()
    }

    /**
     * Uses isSnapshot at send time to choose between L2S and QUOTE2.
     */
    private fun sendUnsubscribeLevel2() {
        streamRequestModel.request.apply {
            data.symbols.clear()
            streamingType = if (isSnapshot) StreamingType.L2S.value else StreamingType.QUOTE2.value
            requestType = StreamRequestType.UN_SUBSCRIBE.value
        }
        sendRequest()
    }

    /**
     * Swaps in fresh, empty level-one and level-two maps. The intraday maps are not touched, so
     * OHLC subscriptions survive initConnection and closeConnection.
     */
    private fun setInitialState() {
        l1SymSubscribers = mutableMapOf()
        l1SubscribersSym = mutableMapOf()
        l2SymSubscribers = mutableMapOf()
        l2SubscribersSym = mutableMapOf()
    }
}
