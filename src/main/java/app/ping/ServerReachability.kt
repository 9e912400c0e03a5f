/*
 * Tracks whether the subscription server answers a ping and exposes that as a state flow that
 * starts false. On construction it launches a job on the given scope that runs PingRetryLoop. That
 * loop calls pingServer after growing delays and, on success, emits true into reachableState and
 * cancels pingJob. Consumers read reachableFlow.
 */
package app.ping

import android.util.Log
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Checks the remote server reachability.
 */
class ServerReachability(
    val gson: Gson,
    val scope: CoroutineScope
) {
    /**
     * Assigned only when the outer launch runs, so it can still be null right after construction.
     */
    var pingJob: Job? = null

    val reachableState = MutableStateFlow(false)
    val reachableFlow = reachableState.asStateFlow()

    companion object {
        fun pingServer(): Boolean {
            val (_, _, result) = "https://api.subscriptions.example/subscription/ping".httpGet()
                .timeout(60000)
                .timeoutRead(60000)
                .header(mapOf("Accept" to "*/*"))
                .responseString()
            return when (result) {
                is Result.Success -> {
                    Log.d("RemoteServerFunction", "Successfully pinged server")
                    true
                }

                is Result.Failure -> {
                    Log.d("RemoteServerFunction", "Failed to ping server")
                    false
                }
            }
        }

        @Volatile
        var instance: ServerReachability? = null
    }

    init {
        scope.launch {
            pingJob = launch { PingRetryLoop(this, this@ServerReachability).run() }
        }
    }
}
