/*
 * Gives LittleProxy a new PacResponder for each incoming request, passing on the HTTP and SOCKS
 * ports that the served PAC script advertises.
 */
package app.pac

import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.HttpRequest
import org.littleshoot.proxy.HttpFilters
import org.littleshoot.proxy.HttpFiltersSourceAdapter

class PacResponderFactory(
    private val httpPort: Int,
    private val socksPort: Int
) : HttpFiltersSourceAdapter() {

    override fun filterRequest(req: HttpRequest, ctx: ChannelHandlerContext): HttpFilters {
        return PacResponder(req, ctx, httpPort, socksPort)
    }
}
