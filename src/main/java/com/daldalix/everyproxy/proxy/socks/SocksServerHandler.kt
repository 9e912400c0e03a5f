package com.daldalix.everyproxy.proxy.socks

import io.netty.channel.ChannelFutureListener
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.handler.codec.socksx.SocksMessage
import io.netty.handler.codec.socksx.SocksVersion
import io.netty.handler.codec.socksx.v4.DefaultSocks4CommandResponse
import io.netty.handler.codec.socksx.v4.Socks4CommandRequest
import io.netty.handler.codec.socksx.v4.Socks4CommandStatus
import io.netty.handler.codec.socksx.v4.Socks4CommandType
import io.netty.handler.codec.socksx.v5.DefaultSocks5InitialResponse
import io.netty.handler.codec.socksx.v5.DefaultSocks5PasswordAuthResponse
import io.netty.handler.codec.socksx.v5.Socks5AuthMethod
import io.netty.handler.codec.socksx.v5.Socks5CommandRequest
import io.netty.handler.codec.socksx.v5.Socks5CommandRequestDecoder
import io.netty.handler.codec.socksx.v5.Socks5CommandType
import io.netty.handler.codec.socksx.v5.Socks5InitialRequest
import io.netty.handler.codec.socksx.v5.Socks5PasswordAuthRequest
import io.netty.handler.codec.socksx.v5.Socks5PasswordAuthRequestDecoder
import io.netty.handler.codec.socksx.v5.Socks5PasswordAuthStatus

/**
 * Answers the SOCKS4 and SOCKS5 greetings, asks SOCKS5 clients for username and password when both
 * are set (SOCKS4 cannot carry a password, so it is refused then), and hands each CONNECT to a
 * [SocksServerConnectHandler] that chains through [chainedHost]:[chainedPort] when they are set.
 */
class SocksServerHandler(
    private val username: String?,
    private val password: String?,
    private val chainedHost: String?,
    private val chainedPort: Int?
) : SimpleChannelInboundHandler<SocksMessage>() {

    private val authRequired get() = username != null && password != null

    override fun channelRead0(ctx: ChannelHandlerContext, message: SocksMessage) {
        when (message.version()) {
            SocksVersion.SOCKS4a -> {
                val request = message as Socks4CommandRequest
                if (authRequired || request.type() != Socks4CommandType.CONNECT) {
                    ctx.writeAndFlush(DefaultSocks4CommandResponse(Socks4CommandStatus.REJECTED_OR_FAILED))
                        .addListener(ChannelFutureListener.CLOSE)
                } else {
                    connect(ctx, message)
                }
            }
            SocksVersion.SOCKS5 -> when (message) {
                is Socks5InitialRequest -> greet(ctx, message)
                is Socks5PasswordAuthRequest -> {
                    if (message.username() == username && message.password() == password) {
                        // Decoders go after the byte counter at the head, before this handler.
                        ctx.pipeline().addBefore(ctx.name(), null, Socks5CommandRequestDecoder())
                        ctx.writeAndFlush(DefaultSocks5PasswordAuthResponse(Socks5PasswordAuthStatus.SUCCESS))
                    } else {
                        ctx.writeAndFlush(DefaultSocks5PasswordAuthResponse(Socks5PasswordAuthStatus.FAILURE))
                            .addListener(ChannelFutureListener.CLOSE)
                    }
                }
                is Socks5CommandRequest ->
                    if (message.type() == Socks5CommandType.CONNECT) connect(ctx, message) else ctx.close()
                else -> ctx.close()
            }
            else -> ctx.close()
        }
    }

    private fun greet(ctx: ChannelHandlerContext, request: Socks5InitialRequest) {
        if (!authRequired) {
            ctx.pipeline().addBefore(ctx.name(), null, Socks5CommandRequestDecoder())
            ctx.writeAndFlush(DefaultSocks5InitialResponse(Socks5AuthMethod.NO_AUTH))
        } else if (Socks5AuthMethod.PASSWORD in request.authMethods()) {
            ctx.pipeline().addBefore(ctx.name(), null, Socks5PasswordAuthRequestDecoder())
            ctx.writeAndFlush(DefaultSocks5InitialResponse(Socks5AuthMethod.PASSWORD))
        } else {
            ctx.writeAndFlush(DefaultSocks5InitialResponse(Socks5AuthMethod.UNACCEPTED))
                .addListener(ChannelFutureListener.CLOSE)
        }
    }

    private fun connect(ctx: ChannelHandlerContext, request: SocksMessage) {
        ctx.pipeline().addLast(SocksServerConnectHandler(chainedHost, chainedPort))
        ctx.pipeline().remove(this)
        ctx.fireChannelRead(request)
    }

    override fun exceptionCaught(ctx: ChannelHandlerContext, cause: Throwable) {
        ctx.close()
    }
}
