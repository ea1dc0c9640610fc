// Stand-in for the host IDE: fleet.common.util, helpers over source positions.
package fleet.common.util

import fleet.api.FileAddress
import fleet.api.SourcePosition

val SourcePosition.fileAddress: FileAddress? get() = file

fun SourcePosition.getFileOrDirectory(): FileAddress? = file
