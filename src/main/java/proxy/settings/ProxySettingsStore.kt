package proxy.settings

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.StringRes
import app.services.ServiceFactory
import app.ui.shared.Credentials
import app.ui.shared.ProxyConfig
import app.ui.shared.ProxyDetails
import app.ui.shared.ProxyType
import com.google.gson.Gson
import com.daldalix.everyproxy.R

/**
 * Stores proxy settings in an instance of [SharedPreferences]. Allows you to load and save proxy
 * settings.
 */
class ProxySettingsStore {

  /**
   * Holds either a Context or a Gson, depending on which constructor was used.
   */
  val contextOrGson: Any
  val prefs: SharedPreferences

  constructor(context: Context, prefs: SharedPreferences) {
    contextOrGson = context
    this.prefs = prefs
  }

  constructor(prefs: SharedPreferences, gson: Gson) {
    this.prefs = prefs
    contextOrGson = gson
  }

  companion object {
    @JvmField
    val serviceFactory21 = ServiceFactory(21)

    @JvmField
    val serviceFactory22 = ServiceFactory(22)

    @Volatile
    @JvmField
    var instanceWithContext: ProxySettingsStore? = null

    @Volatile
    @JvmField
    var instanceWithGson: ProxySettingsStore? = null

    /** The store built on Gson (subscriptions); EveryProxyApplication reads and sets it under this name. */
    var instance: ProxySettingsStore?
      get() = instanceWithGson
      set(value) { instanceWithGson = value }

    /** The store built on the Context (proxy settings), made once. */
    fun getInstance(context: Context, prefs: SharedPreferences): ProxySettingsStore =
      serviceFactory21.getPreferences(context, prefs)
  }

  /** The saved settings of [proxyType]; the name the service and the power-save check call. */
  fun getProxySettings(proxyType: ProxyType): ProxyConfig = defaultProxyFor(proxyType)

  fun defaultProxyFor(proxyType: ProxyType): ProxyConfig {
    return when (proxyType) {
      ProxyType.HTTP -> loadProxy(
        proxyType = proxyType,
        prefix = "http",
        defaultPort = 8080,
        nameRes = R.string.http_proxy_name,
        descriptionRes = R.string.http_proxy_description,
        bridgeNameRes = R.string.http_proxy_bridge_name
      )
      ProxyType.SOCKS -> loadProxy(
        proxyType = proxyType,
        prefix = "socks",
        defaultPort = 1080,
        nameRes = R.string.socks_proxy_name,
        descriptionRes = R.string.socks_proxy_description,
        bridgeNameRes = R.string.socks_proxy_bridge_name
      )
      ProxyType.PAC -> loadProxy(
        proxyType = proxyType,
        prefix = "pac",
        defaultPort = 8081,
        nameRes = R.string.pac_proxy_name,
        descriptionRes = R.string.pac_proxy_description,
        bridgeNameRes = null
      )
    }
  }

  /**
   * Returns a [ProxyConfig] from the given parameters.
   * @param proxyType The type of proxy to load.
   * @param prefix Used in the key in the [SharedPreferences].
   * @param defaultPort The default port of the proxy.
   * @param nameRes ID of the proxy name string resource.
   * @param descriptionRes ID of the proxy description string resource.
   * @param bridgeNameRes ID of the bridge name string resource. Required for every proxy type
   * except PAC, where it is ignored.
   * @return A [ProxyConfig] from the provided parameters.
   */
  fun loadProxy(proxyType: ProxyType,
                prefix: String,
                defaultPort: Int,
                @StringRes nameRes: Int,
                @StringRes descriptionRes: Int,
                @StringRes bridgeNameRes: Int?): ProxyConfig {
    // This cast throws ClassCastException if the store was built with the Gson constructor, so
    // loading needs the Context one.
    val context = contextOrGson as Context
    val name = context.getString(nameRes)
    val description = context.getString(descriptionRes)
    val bridgeName = if (proxyType != ProxyType.PAC) {
      context.getString(bridgeNameRes!!)
    } else {
      null
    }

    val details = ProxyDetails(
      name = name,
      description = description,
      bridgeName = bridgeName
    )
    val host = prefs.getString("${prefix}_proxy_host", "0.0.0.0")!!
    // The port is stored as a string. Unparsable text falls back to defaultPort, so "80x" under
    // the HTTP prefix gives 8080.
    val portString = prefs.getString("${prefix}_proxy_port", defaultPort.toString())!!
    val port = try {
      portString.toInt()
    } catch (e: NumberFormatException) {
      defaultPort
    }
    // Missing keys mean power save on, auto start, basic auth and bridge off, and null username
    // and password.
    val enablePowerSaveMode = prefs.getBoolean("${prefix}_proxy_power_save", true)
    val enableAutoStart = prefs.getBoolean("${prefix}_proxy_auto_start", false)
    val enableBasicAuth = prefs.getBoolean("${prefix}_proxy_enable_basic_auth", false)
    val username = prefs.getString("${prefix}_proxy_username", null)
    val password = prefs.getString("${prefix}_proxy_password", null)
    val enableNetworkBridge = prefs.getBoolean("${prefix}_proxy_enable_network_bridge", false)
    val credentials = Credentials(
      username = username,
      password = password
    )

    return ProxyConfig(
      type = proxyType,
      details = details,
      ipAddress = host,
      port = port,
      powerSaveEnabled = enablePowerSaveMode,
      autoStartEnabled = enableAutoStart,
      basicAuthenticationEnabled = enableBasicAuth,
      credentials = credentials,
      networkBridgeEnabled = enableNetworkBridge
    )
  }

  /**
   * Saves a [ProxyConfig] into the [prefs] file.
   * @param proxy The [ProxyConfig] object that will be saved.
   */
  fun saveProxy(proxy: ProxyConfig) {
    // These prefixes must match defaultProxyFor, or saved values will not be read back under the
    // same keys.
    when (proxy.type) {
      ProxyType.HTTP -> writeProxyPrefs(proxy, "http")
      ProxyType.SOCKS -> writeProxyPrefs(proxy, "socks")
      ProxyType.PAC -> writeProxyPrefs(proxy, "pac")
    }
  }

  /**
   * Writes the settings of a [ProxyConfig] object to the [prefs] file with keys using the
   * [proxyPrefix] string. Optional values that are null are not written.
   * @param proxy The [ProxyConfig] object that will be saved.
   * @param proxyPrefix Used in the key in [prefs] file.
   */
  fun writeProxyPrefs(proxy: ProxyConfig,
                      proxyPrefix: String) {
    val prefsEditor = prefs.edit()

    prefsEditor.putString("${proxyPrefix}_proxy_host", proxy.ipAddress)
    prefsEditor.putString("${proxyPrefix}_proxy_port", proxy.port.toString())
    // Null optional fields are skipped, so any value saved earlier under that key stays in place
    // rather than being cleared.
    proxy.powerSaveEnabled?.let {
      prefsEditor.putBoolean("${proxyPrefix}_proxy_power_save", it)
    }
    proxy.autoStartEnabled?.let {
      prefsEditor.putBoolean("${proxyPrefix}_proxy_auto_start", it)
    }
    proxy.basicAuthenticationEnabled?.let {
      prefsEditor.putBoolean("${proxyPrefix}_proxy_enable_basic_auth", it)
    }
    proxy.credentials?.username?.let {
      prefsEditor.putString("${proxyPrefix}_proxy_username", it)
    }
    proxy.credentials?.password?.let {
      prefsEditor.putString("${proxyPrefix}_proxy_password", it)
    }
    proxy.networkBridgeEnabled?.let {
      prefsEditor.putBoolean("${proxyPrefix}_proxy_enable_network_bridge", it)
    }

    // apply() updates the in-memory preferences at once and writes to disk in the background, with
    // no success result.
    prefsEditor.apply()
  }
}
