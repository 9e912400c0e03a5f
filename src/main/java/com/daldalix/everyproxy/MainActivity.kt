/*
 * Shows the Compose main screen and ties the shared billing lifecycle object to this activity's
 * lifecycle.
 */
package com.daldalix.everyproxy

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import ui.ProxyMainScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Application.onCreate runs before any activity is created, so this lateinit field is
        // already set here.
        lifecycle.addObserver((application as EveryProxyApplication).billingClientLifecycle)
        enableEdgeToEdge()
        setContent {
            ProxyMainScreen()
        }
    }
}
