// Stand-in for the host IDE: fleet.rpc.core, failures of remote services and the retry of a call.
package fleet.rpc.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

/**
 * Thrown by a remote service (or its stand-in) when the connection is lost or the service is not ready yet:
 * `durable` runs its body again, `retry` tries again and then gives up with null. Any other exception is a real error.
 */
class RpcConnectionException(message: String = "connection lost") : RuntimeException(message)

/** Describes a remote API [T]; API interfaces have a companion object of this type. */
interface ApiDescriptor<T>

/** Runs [body]; when the service is not reachable it tries again a few times, then answers null. */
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
