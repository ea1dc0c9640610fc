// Stand-in for the host IDE: smart mode. The stand-in's backend never indexes, so the body just runs.
package fleet.frontend.smartMode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

suspend fun <T> runOrShowDialogIfIndexing(title: String, body: suspend CoroutineScope.() -> T): T = coroutineScope { body() }
