/*
 * A Netty inbound handler that either completes a Promise with its channel or, in relay mode,
 * forwards one channel's traffic to a paired channel. In the promise modes, the handler removes
 * itself from the pipeline before completing the promise. In relay mode, data read is written
 * straight to the peer, and this channel going inactive flushes and closes the peer.
 */
package app.relay

import io.netty.buffer.Unpooled
import io.netty.channel.Channel
import io.netty.channel.ChannelFutureListener
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInboundHandlerAdapter
import io.netty.util.ReferenceCountUtil
import io.netty.util.concurrent.Promise

/**
 * Mode 0 completes a promise once the channel is active, modes 1 and 2 once the
 * handler is added; mode 3 relays everything read to another channel.
 */
class RelayHandler : ChannelInboundHandlerAdapter {
    private val mode: Int
    /**
     * This is a Channel in mode 3 and a Promise<Channel> in every other mode; each override casts
     * it according to mode.
     */
    private val target: Any

    constructor(relayChannel: Channel) {
        mode = 3
        target = relayChannel
    }

    constructor(promise: Promise<Channel>, mode: Int) {
        this.mode = mode
        target = promise
    }

    override fun channelRead(ctx: ChannelHandlerContext, msg: Any) {
        when (mode) {
            3 -> {
                val relayChannel = target as Channel
                if (relayChannel.isActive) {
                    // writeAndFlush passes the message on to the peer channel's outbound path.
                    relayChannel.writeAndFlush(msg)
                } else {
                    // A message that cannot be relayed is released here because no later handler
                    // sees it, so its reference-counted buffer would otherwise leak.
                    ReferenceCountUtil.release(msg)
                }
            }
            else -> super.channelRead(ctx, msg)
        }
    }

    override fun channelActive(ctx: ChannelHandlerContext) {
        when (mode) {
            0 -> {
                // Removed before the promise completes, so this handler sees no further events on
                // the channel.
                ctx.pipeline().remove(this)
                (target as Promise<Channel>).setSuccess(ctx.channel())
            }
            3 -> {
                ctx.writeAndFlush(Unpooled.EMPTY_BUFFER)
            }
            else -> super.channelActive(ctx)
        }
    }

    override fun channelInactive(ctx: ChannelHandlerContext) {
        when (mode) {
            3 -> {
                val relayChannel = target as Channel
                if (relayChannel.isActive) {
                    // Writing an empty buffer and then closing makes the peer close only after the
                    // writes queued before it have been flushed.
                    relayChannel.writeAndFlush(Unpooled.EMPTY_BUFFER)
                        .addListener(ChannelFutureListener.CLOSE)
                }
            }
            else -> super.channelInactive(ctx)
        }
    }

    override fun exceptionCaught(ctx: ChannelHandlerContext, cause: Throwable) {
        when (mode) {
            // The promise modes report the error through the promise and leave the channel open;
            // relay mode prints the error and closes.
            0, 1, 2 -> {
                (target as Promise<Channel>).setFailure(cause)
            }
            else -> {
                cause.printStackTrace()
                ctx.close()
            }
        }
    }

    override fun handlerAdded(ctx: ChannelHandlerContext?) {
        when (mode) {
            1, 2 -> {
                // ctx is nullable in this override; when it is null, the promise is never
                // completed.
                if (ctx != null) {
                    ctx.pipeline().remove(this)
                    (target as Promise<Channel>).setSuccess(ctx.channel())
                }
            }
            else -> super.handlerAdded(ctx)
        }
    }
}
