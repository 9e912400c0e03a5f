/*
 * Runs RelayHandler on in-memory EmbeddedChannels to check three things: it forwards bytes to its
 * peer, it closes the peer along with the source, and it frees input it can no longer deliver.
 */
package app.relay

import io.netty.buffer.ByteBuf
import io.netty.buffer.Unpooled
import io.netty.channel.embedded.EmbeddedChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import java.nio.charset.StandardCharsets.US_ASCII

class RelayHandlerTest {

    @Test
    fun relaysReadBytesToThePeerAndClosesItWhenTheSourceCloses() {
        val peer = EmbeddedChannel()
        val source = EmbeddedChannel(RelayHandler(peer))

        source.writeInbound(Unpooled.copiedBuffer("hello", US_ASCII))
        val relayed = peer.readOutbound<ByteBuf>()
        assertEquals("hello", relayed.toString(US_ASCII))
        // The test owns the relayed buffer, so it releases it.
        relayed.release()

        source.close()
        // The peer's close is queued on its own embedded loop, so pending tasks must run before
        // the check.
        peer.runPendingTasks()
        assertFalse(peer.isOpen)
    }

    @Test
    fun releasesWhatItReadsOnceThePeerIsClosed() {
        val peer = EmbeddedChannel()
        peer.close()
        val source = EmbeddedChannel(RelayHandler(peer))
        val buffer = Unpooled.copiedBuffer("late", US_ASCII)

        source.writeInbound(buffer)
        // A reference count of 0 shows the handler released the buffer instead of leaking it.
        assertEquals(0, buffer.refCnt())
        assertNull(peer.readOutbound<ByteBuf>())
    }
}
