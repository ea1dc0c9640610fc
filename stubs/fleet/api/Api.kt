// Stand-in for the host IDE: fleet.api, files, source positions and the results of remote calls.
package fleet.api

import kotlinx.serialization.Serializable

@Serializable
data class FileAddress(val path: String) {
  override fun toString(): String = path
}

val FileAddress.name: String get() = path.trimEnd('/').substringAfterLast('/')

/** 0-based line and column; a negative offset is unknown. */
data class SourcePosition(val file: FileAddress?, val line: Int, val column: Int, val offset: Long)

sealed class RpcResult<out T, out E> {
  data class Success<out T>(val value: T) : RpcResult<T, Nothing>()
  data class Failure<out E>(val error: E) : RpcResult<Nothing, E>()

  val isFailure: Boolean get() = this is Failure

  fun getOrNull(): T? = (this as? Success)?.value

  fun getOrThrow(): T = when (this) {
    is Success -> value
    is Failure -> throw IllegalStateException("remote call failed: $error")
  }
}

fun <E> RpcResult<*, E>.errorOrNull(): E? = (this as? RpcResult.Failure)?.error
