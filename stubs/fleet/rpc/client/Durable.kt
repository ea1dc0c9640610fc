// Stand-in for the host IDE: fleet.rpc.client, a call that survives reconnections.
package fleet.rpc.client

import com.jetbrains.rhizomedb.Db
import fleet.host.HostRuntime
import fleet.rpc.core.RpcConnectionException
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.first

/** On [RpcConnectionException] runs [body] again after the next commit or a second, up to a bound. */
suspend fun <T> durable(body: suspend CoroutineScope.() -> T): T {
  var attempts = 0
  while (true) {
    val version = Db.version.value
    try {
      return coroutineScope { body() }
    }
    catch (e: RpcConnectionException) {
      if (++attempts >= MAX_ATTEMPTS) throw e
      HostRuntime.log.add("INFO [durable] ${e.message}; running again")
      withTimeoutOrNull(1000) { Db.version.first { it != version } }
    }
  }
}

private const val MAX_ATTEMPTS = 100
