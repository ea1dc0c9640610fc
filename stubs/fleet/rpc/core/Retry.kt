// Stand-in for the host IDE: fleet.rpc.core, failures of remote services and the retry of a call.
package fleet.rpc.core

import kotlinx.coroutines.*

/** The connection is lost or the service is not ready yet: `durable` and `retry` try again. */
class RpcConnectionException(message: String = "connection lost") : RuntimeException(message)

interface ApiDescriptor<T>

/** When the service is not reachable tries [body] again a few times, then answers null. */
suspend fun <T> retry(body: suspend CoroutineScope.() -> T): T? {
  repeat(RETRY_ATTEMPTS) { attempt ->
    try {
      return coroutineScope { body() }
    }
    catch (e: RpcConnectionException) {
      if (attempt < RETRY_ATTEMPTS - 1) delay(100L * (attempt + 1))
    }
  }
  return null
}

private const val RETRY_ATTEMPTS = 3
