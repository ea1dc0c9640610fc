// Stand-in for the host IDE: fleet.api.workspace, where a document comes from.
package fleet.api.workspace

import fleet.api.FileAddress

/**
 * The location of a document: its file, whether it is an imaginary document next to that file (a code fragment, a
 * prompt), the kind of fragment, and extra data (e.g. the debug info of an evaluation document).
 */
data class DocumentLocation(
  val fileAddress: FileAddress,
  val imaginary: Boolean = false,
  val fragmentKind: String? = null,
  val data: Map<String, Any?> = emptyMap(),
)
