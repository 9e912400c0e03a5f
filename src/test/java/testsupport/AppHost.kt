/*
 * Gives each Compose screen test, as a JUnit rule, a fresh graph and an EveryProxyService ready
 * for binding before the test, and tears both down after it. launch() starts MainActivity and
 * closes any earlier scenario first.
 */
package testsupport

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import com.daldalix.everyproxy.EveryProxyApplication
import com.daldalix.everyproxy.MainActivity
import com.daldalix.everyproxy.service.EveryProxyService
import org.junit.rules.ExternalResource
import org.robolectric.android.controller.ServiceController

/**
 * The app as Android runs it for the Compose screen tests: a fresh graph of shared objects,
 * EveryProxyService reachable by binding, and MainActivity launched on demand.
 */
class AppHost : ExternalResource() {
    lateinit var app: EveryProxyApplication
    private lateinit var host: ServiceController<EveryProxyService>
    var scenario: ActivityScenario<MainActivity>? = null
    val service: EveryProxyService get() = host.get()

    override fun before() {
        app = AppGraph.fresh()
        host = AppGraph.hostEveryProxyService(app)
    }

    override fun after() {
        // The activity closes before the service is destroyed, so the screen never outlives its
        // service.
        scenario?.close()
        host.destroy()
    }

    fun launch() {
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }
}

/** Whether some node shows [text]. */
fun ComposeTestRule.shown(text: String, substring: Boolean = false) =
    onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
