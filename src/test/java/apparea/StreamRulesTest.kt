/*
 * Feeds byte frames built from the quote table straight into the binary parser, with no socket,
 * and checks what it decodes. The parser's callback appends every decoded item to one list, so
 * each test reads results by position in arrival order. The tests cover the three packet types,
 * frames split or merged across reads, and a compressed frame.
 */
package apparea

import com.brivibex.msxtream.interface_.Data
import com.brivibex.msxtream.model.IntradayOHLCResponse
import com.brivibex.msxtream.model.QuoteLevelOneResponse
import com.brivibex.msxtream.model.QuoteLevelTwoResponse
import com.brivibex.msxtream.stream.BinaryParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.streamserver.StreamServer

/** Packet decoding and frame splitting of the binary stream. */
@RunWith(RobolectricTestRunner::class)
class StreamRulesTest {
    /**
     * Used here only to build packets and frames; no client connects to it.
     */
    private val server = StreamServer(0, AppHarness.quoteTable(), null)
    private val decoded = mutableListOf<Data>()
    /**
     * Fields are rebuilt for each test, so decoded starts empty every time.
     */
    private val parser = BinaryParser { decoded.add(it) }

    @After
    fun stop() = server.close()

    @Test
    fun decodesQuoteDepthAndIntradayPackets() {
        parser.setBinaryData(StreamServer.frame(
            server.packet("quote", "11536_NSE") + server.packet("quote2", "2885_NSE") + server.packet("intradayOHLC", "2885_NSE")
        ))

        val quote = decoded[0] as QuoteLevelOneResponse
        assertEquals("11536_NSE", quote.symbol)
        // Prices arrive with grouping separators and two decimals, while depth quantities stay
        // whole numbers.
        assertEquals("3,210.25", quote.ltp)
        assertEquals("10.25", quote.chng)
        assertEquals("0.32", quote.chngPer)
        assertEquals("3,200.00", quote.close)
        assertEquals("1,200.00", quote.vol)
        val depth = decoded[1] as QuoteLevelTwoResponse
        assertEquals(listOf("105.45", "105.40"), depth.bid.map { it.price })
        assertEquals(listOf("10", "20"), depth.bid.map { it.qty })
        assertEquals(listOf("15", "25"), depth.ask.map { it.qty })
        assertEquals("30", depth.totBuyQty)
        val intraday = decoded[2] as IntradayOHLCResponse
        assertEquals(2, intraday.list!!.size)
        assertEquals("106.50", intraday.list!![0]["high"])
        assertEquals("100.00", intraday.list!![1]["vol"])
    }

    @Test
    fun joinsFramesSplitAcrossReadsAndSplitsFramesSharingARead() {
        val first = StreamServer.frame(server.packet("quote", "2885_NSE"))
        val second = StreamServer.frame(server.packet("quote", "11536_NSE"))
        val stream = first + second
        // The first read holds only three bytes, so nothing is decoded yet.
        parser.setBinaryData(stream.copyOfRange(0, 3))
        // This read completes the first frame and adds seven bytes of the second, which the parser
        // must keep until the last read completes it.
        parser.setBinaryData(stream.copyOfRange(3, first.size + 7))
        assertEquals(listOf("2885_NSE"), decoded.map { (it as QuoteLevelOneResponse).symbol })
        parser.setBinaryData(stream.copyOfRange(first.size + 7, stream.size))
        assertEquals(listOf("2885_NSE", "11536_NSE"), decoded.map { (it as QuoteLevelOneResponse).symbol })
    }

    @Test
    fun inflatesAFrameThatCompressesWell() {
        // Three hundred identical quote packets compress well, so the frame is under a quarter of
        // the raw size; the parser must inflate it and emit every packet.
        val packets = (1..300).map { server.packet("quote", "2885_NSE") }.reduce { a, b -> a + b }
        val frame = StreamServer.frame(packets)
        assert(packets.size > frame.size * 4)
        parser.setBinaryData(frame)
        assertEquals(300, decoded.size)
    }
}
