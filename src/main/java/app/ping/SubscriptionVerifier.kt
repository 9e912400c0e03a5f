/*
 * Posts a purchase to the server's verify endpoint and turns the reply into a Subscription, using
 * the Gson held by ServerReachability for both the request and the response. A 409 reply yields a
 * locally built Subscription that is expired at once. Any other failure is logged and thrown, so
 * callers must handle the exception. reachableFlow is re-exposed from the monitor.
 */
package app.ping

import android.util.Log
import app.ui.shared.Subscription
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result

class SubscriptionVerifier(
    private val monitor: ServerReachability
) {
    val reachableFlow = monitor.reachableFlow

    @Throws(Exception::class)
    fun verifySubscription(
        packageName: String,
        product: String,
        purchaseToken: String,
        purchaseTime: Long?
    ): Subscription {
        // The strings go through gson.toJson so quotes and escapes stay valid JSON, and a null
        // purchaseTime is sent as 0. The product argument is not sent, only copied into the 409
        // result.
        val body: String = """
        {
          "packageName": ${monitor.gson.toJson(packageName)},
          "purchaseToken": ${monitor.gson.toJson(purchaseToken)},
          "purchaseTime": ${purchaseTime ?: 0L}
        }
        """.trimIndent()
        val getTask = "https://api.subscriptions.example/subscription/verify".httpPost()
            .timeout(60000)
            .timeoutRead(60000)
            .jsonBody(body)
            .header(mapOf("Content-Type" to "application/json", "Accept" to "application/json"))
        val (_, _, result) = getTask.responseString()
        return when (result) {
            is Result.Success -> {
                Log.d("RemoteServerFunction", "Successfully verified subscription")
                monitor.gson.fromJson(result.value, Subscription::class.java)
            }

            is Result.Failure -> {
                // Only 409 is turned into a result; every other status is logged and rethrown as a
                // plain Exception.
                when (result.error.response.statusCode) {
                    409 -> {
                        Log.w("RemoteServerFunction", "Subscription cannot be verified")
                        Subscription().apply {
                            this.product = product
                            this.purchaseToken = purchaseToken
                            expire()
                        }
                    }

                    else -> {
                        Log.e(
                            "RemoteServerFunction",
                            "Failed to call API; response: ${result.error.response}"
                        )
                        throw Exception("Failed to verify subscription")
                    }
                }
            }
        }
    }

    companion object {
        @Volatile
        var instance: SubscriptionVerifier? = null
    }
}
