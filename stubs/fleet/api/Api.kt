// Stand-in for the host IDE: fleet.api, files, source positions and the results of remote calls.
package fleet.api

import kotlinx.serialization.Serializable

/** A file or a directory of the workspace, by its path ('/'-separated). */
@Serializable
data class FileAddress(val path: String) {
  override fun toString(): String = path
}

val FileAddress.name: String get() = path.trimEnd('/').substringAfterLast('/')

/** A place in a source file: 0-based line and column, and the offset in the file's text (negative = unknown). */
@Serializable
data class SourcePosition(val file: FileAddress?, val line: Int = 0, val column: Int = 0, val offset: Long = -1)

/** The result of a remote call: a value or an error. */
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
