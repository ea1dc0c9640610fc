// Stand-in for the host IDE: fleet.api.workspace, where a document comes from.
package fleet.api.workspace

import fleet.api.FileAddress

/** imaginary: a document next to that file (code fragment, prompt). */
data class DocumentLocation(val fileAddress: FileAddress, val imaginary: Boolean = false, val data: Map<String, Any?> = emptyMap())
