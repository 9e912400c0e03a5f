/*
 * Counts bytes passing through the pipeline it is added to: each inbound ByteBuf read adds to
 * bytesSentCounter, each outbound ByteBuf write adds to bytesReceivedCounter, and every message is
 * passed on unchanged.
 */
package com.daldalix.everyproxy.proxy.forward

import io.netty.buffer.ByteBuf
import io.netty.channel.ChannelDuplexHandler
import io.netty.channel.ChannelHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelPromise
import java.util.concurrent.atomic.AtomicLong

/**
 * For tracking bytes sent and received.
 */
@ChannelHandler.Sharable
class ActivityHandler : ChannelDuplexHandler() {
    /**
     * Atomic because a Sharable instance may sit in several pipelines on different event-loop
     * threads.
     */
    val bytesSentCounter = AtomicLong()
    val bytesReceivedCounter = AtomicLong()

    override fun channelRead(ctx: ChannelHandlerContext, msg: Any) {
        if (msg is ByteBuf) {
            // Counted before forwarding, as later handlers may consume or release the buffer.
            bytesSentCounter.addAndGet(msg.readableBytes().toLong())
        }
        super.channelRead(ctx, msg)
    }

    override fun write(ctx: ChannelHandlerContext, msg: Any, promise: ChannelPromise) {
        if (msg is ByteBuf) {
            bytesReceivedCounter.addAndGet(msg.readableBytes().toLong())
        }
        super.write(ctx, msg, promise)
    }
}
