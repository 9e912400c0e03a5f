package proxy.settings

import app.ui.shared.Subscription
import com.google.gson.reflect.TypeToken

/**
 * Type token for a List<Subscription>, needed because of Java's type erasure.
 */
class ProxyListTypeToken: TypeToken<List<Subscription>>()
