/*
 * Sets up the app-wide objects once when the process starts: preferences, a settings store, a
 * subscription store backed by that store, a reachability object wrapped by a verifier, the
 * billing lifecycle, and a state holder that combines the last three. Each shared object is taken
 * from its companion's instance if set, or else created under a lock on that companion. Two
 * supervisor scopes carry background work and are cancelled in onTerminate. On Android O and later
 * the service's notification channel is also registered.
 */
package com.daldalix.everyproxy

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.preference.PreferenceManager
import app.billing.BillingClientLifecycle
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import app.ping.ServerReachability
import app.ping.SubscriptionVerifier
import app.billing.subscription.ProxyStateHolder
import proxy.settings.ProxySettingsStore
import app.subscription.SubscriptionStore

class EveryProxyApplication : Application() {
    private val gson: Gson = GsonBuilder().create()
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the whole scope; this
     * Default-dispatcher scope goes to the billing lifecycle and the state holder.
     */
    private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * IO-dispatcher scope for blocking work, handed to the subscription store and the reachability
     * object.
     */
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * These lateinit fields are assigned only in onCreate; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sharedPreferences: SharedPreferences
    lateinit var proxySharedPreferencesRepository: ProxySettingsStore
    lateinit var subscriptionLocalDataSource: SubscriptionStore
    lateinit var subscriptionRemoteDataSource: SubscriptionVerifier
    lateinit var billingClientLifecycle: BillingClientLifecycle
    lateinit var subscriptionRepository: ProxyStateHolder

    override fun onCreate() {
        super.onCreate()
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        proxySharedPreferencesRepository = ProxySettingsStore.getInstance(applicationContext, sharedPreferences)
        // Shared instances are created once, guarded by their companion objects.
        val subscriptionSharedPreferencesRepository = ProxySettingsStore.instance ?: synchronized(ProxySettingsStore) {
            ProxySettingsStore.instance
                ?: ProxySettingsStore(sharedPreferences, gson).also { ProxySettingsStore.instance = it }
        }
        // Double-checked: the unlocked read is the fast path, and the second read inside
        // synchronized stops two threads from both constructing an instance.
        subscriptionLocalDataSource = SubscriptionStore.instance ?: synchronized(SubscriptionStore) {
            SubscriptionStore.instance
                ?: SubscriptionStore(subscriptionSharedPreferencesRepository, ioScope).also { SubscriptionStore.instance = it }
        }
        val serverFunctions = ServerReachability.instance ?: synchronized(ServerReachability) {
            ServerReachability.instance
                ?: ServerReachability(gson, ioScope).also { ServerReachability.instance = it }
        }
        subscriptionRemoteDataSource = SubscriptionVerifier.instance ?: synchronized(SubscriptionVerifier) {
            SubscriptionVerifier.instance
                ?: SubscriptionVerifier(serverFunctions).also { SubscriptionVerifier.instance = it }
        }
        billingClientLifecycle = BillingClientLifecycle.getInstance(applicationContext, applicationScope)
        // Built last because it needs the local store, the verifier and the billing lifecycle
        // created above.
        subscriptionRepository = ProxyStateHolder.getInstance(
            applicationContext, subscriptionLocalDataSource, subscriptionRemoteDataSource, billingClientLifecycle, applicationScope
        )
        // NotificationChannel exists only from API 26, so older versions skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel: NotificationChannel = NotificationChannel(
                com.daldalix.everyproxy.service.EveryProxyService.NOTIFICATION_CHANNEL_ID,
                com.daldalix.everyproxy.service.EveryProxyService.CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW
            )
            notificationChannel.setDescription(com.daldalix.everyproxy.service.EveryProxyService.CHANNEL_DESCRIPTION)
            val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        // Android calls onTerminate only in emulated process environments, so on devices these
        // scopes live until the process dies.
        applicationScope.cancel()
        ioScope.cancel()
    }
}
