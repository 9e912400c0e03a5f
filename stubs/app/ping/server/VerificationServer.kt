/*
 * Stand-in for the subscription verification server (https://api.subscriptions.example), which this
 * project cannot reach: it serves /subscription/ping and /subscription/verify on this machine. It
 * knows only the purchase tokens registered with it and answers 409 for any other. [pointFuelHere]
 * sends the app's Fuel requests for that host here, without changing the URLs in the code.
 */
package app.ping.server

import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.Request
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

class VerificationServer(private val host: String, private val port: Int) {
    private class Token(val product: String, val expiryTime: Long)

    private val tokens = ConcurrentHashMap<String, Token>()
    private var server: HttpServer? = null

    /** The server answers for [purchaseToken] with [product] and [expiryTime] (epoch milliseconds). */
    fun register(purchaseToken: String, product: String, expiryTime: Long) {
        tokens[purchaseToken] = Token(product, expiryTime)
    }

    fun start(): VerificationServer {
        server = HttpServer.create(InetSocketAddress(host, port), 0).apply {
            createContext("/subscription/ping") { it.answer(200, "{}") }
            createContext("/subscription/verify") { verify(it) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun verify(exchange: HttpExchange) {
        val request = JSONObject(String(exchange.requestBody.readBytes()))
        val token = request.optString("purchaseToken")
        val known = tokens[token] ?: return exchange.answer(409, "{}")
        exchange.answer(
            200, JSONObject()
                .put("product", known.product)
                .put("purchaseToken", token)
                .put("packageName", request.optString("packageName"))
                .put("purchaseTime", request.optLong("purchaseTime"))
                .put("expiryTime", known.expiryTime)
                .put("autoRenewing", true)
                .put("acknowledged", true)
                .toString()
        )
    }

    private fun HttpExchange.answer(status: Int, body: String) {
        val bytes = body.toByteArray()
        responseHeaders.add("Content-Type", "application/json")
        sendResponseHeaders(status, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    companion object {
        const val SERVER_HOST = "api.subscriptions.example"
        private var interceptor: ((Request) -> Request) -> (Request) -> Request = { it }

        /** Fuel's requests for the verification server go to [host]:[port] from now on. */
        fun pointFuelHere(host: String, port: Int) {
            FuelManager.instance.removeRequestInterceptor(interceptor)
            interceptor = { next ->
                { request ->
                    if (request.url.host == SERVER_HOST) request.url = URL("http", host, port, request.url.file)
                    next(request)
                }
            }
            FuelManager.instance.addRequestInterceptor(interceptor)
        }
    }
}
