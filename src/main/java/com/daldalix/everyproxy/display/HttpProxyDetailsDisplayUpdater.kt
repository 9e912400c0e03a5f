/*
 * Shows the HTTP proxy's live details panel while listening. listenForUpdates makes the panel
 * visible, binds to HttpProxyService and starts a timer that posts a refresh through
 * ProxyDetailsUpdater every second. The service reference is set only by the connection callback,
 * so each refresh gets null and changes nothing until binding completes. stopListening hides the
 * panel, unbinds and cancels the timer.
 */
package com.daldalix.everyproxy.display

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.daldalix.everyproxy.service.http.HttpProxyService
import java.util.Timer
import java.util.TimerTask

class HttpProxyDetailsDisplayUpdater(
    private val context: Context,
    private val httpProxyDetails: ConstraintLayout
) {
    private var httpProxyService: HttpProxyService? = null

    private var timer: Timer? = null

    /**
     * Timer tasks run on the timer's own thread, so refreshes are posted through this main-looper
     * handler to touch views on the UI thread.
     */
    private var handler: Handler = Handler(context.mainLooper)

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            // This is called when the connection with the service has been
            // established, giving us the service object.
            httpProxyService = (service!! as HttpProxyService.HttpProxyServiceBinder).getService()
        }

        override fun onServiceDisconnected(className: ComponentName?) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected.
            httpProxyService = null
        }
    }

    fun listenForUpdates() {
        httpProxyDetails.visibility = View.VISIBLE

        context.bindService(
            Intent(
                context,
                HttpProxyService::class.java
            ), serviceConnection, Activity.BIND_AUTO_CREATE
        )

        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                handler.post {
                    ProxyDetailsUpdater.updateProxyDetails(context, httpProxyDetails, httpProxyService)
                }
            }
        }, 0, 1000)
    }

    fun stopListening() {
        httpProxyDetails.visibility = View.GONE

        try {
            // unbindService throws IllegalArgumentException when the connection is not bound;
            // ignoring it lets stopListening run without a prior listenForUpdates.
            context.unbindService(serviceConnection)
        } catch (e: IllegalArgumentException) {
        }

        timer?.cancel()
    }
}
