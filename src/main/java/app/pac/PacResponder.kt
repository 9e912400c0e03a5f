/*
 * Answers requests on a LittleProxy filter chain with a generated proxy auto-config script instead
 * of forwarding them. The script points clients at the SOCKS port, then the HTTP port, then a
 * direct connection. Returning a response from clientToProxyRequest ends the request there, so
 * every request gets either the PAC file or an empty 404.
 */
package app.pac

import io.netty.buffer.Unpooled
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.DefaultHttpHeaders
import io.netty.handler.codec.http.DefaultHttpResponse
import io.netty.handler.codec.http.HttpObject
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.HttpResponse
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpVersion
import java.net.InetSocketAddress
import org.littleshoot.proxy.HttpFiltersAdapter

class PacResponder(
    originalRequest: HttpRequest,
    ctx: ChannelHandlerContext,
    private val httpPort: Int,
    private val socksPort: Int
) : HttpFiltersAdapter(originalRequest, ctx) {

    // Serves the PAC file at /proxy.pac, answers 404 for anything else
    override fun clientToProxyRequest(nextObj: HttpObject?): HttpResponse? {
        // The URI must match exactly, so /proxy.pac?v=1 takes the 404 branch, as does any object
        // that is not an HttpRequest.
        return if (nextObj is HttpRequest && nextObj.uri() == "/proxy.pac") {
            val host = (ctx.channel().localAddress() as InetSocketAddress).address.hostAddress
            val pacFile = String.format(
                "function FindProxyForURL(url, host) {\n" +
                        "     return \"SOCKS %s:%d; PROXY %s:%d; DIRECT\";\n" +
                        "}",
                host, socksPort, host, httpPort
            )
            val response = DefaultFullHttpResponse(
                HttpVersion.HTTP_1_1,
                HttpResponseStatus.OK,
                Unpooled.wrappedBuffer(pacFile.encodeToByteArray())
            )
            // The length is the UTF-8 byte count of the same string that fills the body, so the
            // header matches the buffer.
            response.headers().add("Content-Length", pacFile.encodeToByteArray().size)
            response
        } else {
            val headers = DefaultHttpHeaders()
            headers.add("Content-Length", "0")
            DefaultHttpResponse(
                HttpVersion.HTTP_1_1,
                HttpResponseStatus.NOT_FOUND,
                headers
            )
        }
    }
}
