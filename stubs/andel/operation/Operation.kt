// Stand-in for the host IDE: andel.operation, text edits, edit logs and offsets carried across edits.
package andel.operation

import andel.text.Text

data class Operation(val from: Long, val to: Long, val inserted: String) {
  /** Where [offset] lands after this edit; null when the edit removed it and [dropRemoved]. */
  fun transform(offset: Long, sticky: Sticky, dropRemoved: Boolean = false): Long? {
    val delta = inserted.length - (to - from)
    return when {
      offset < from -> offset
      from == to && offset == from -> if (sticky == Sticky.LEFT) offset else offset + inserted.length
      offset == from -> offset
      offset < to -> if (dropRemoved) null else from
      else -> offset + delta
    }
  }
}

enum class Sticky { LEFT, RIGHT }

data class EditLog(val operations: List<Operation> = emptyList()) {
  operator fun plus(op: Operation): EditLog = EditLog(operations + op)
}

data class Document(val text: Text, val editLog: EditLog)

data class CapturedOffset(val offset: Long, val version: Int)

fun captureOffset(document: Document, offset: Long): CapturedOffset = CapturedOffset(offset, document.editLog.operations.size)

/** The captured offset in [document]'s current text, or null when the text around it was removed. */
fun CapturedOffset.rebaseOrNull(document: Document): Long? {
  val ops = document.editLog.operations
  if (version > ops.size) return null
  var result: Long = offset
  for (op in ops.subList(version, ops.size)) result = op.transform(result, Sticky.LEFT, dropRemoved = true) ?: return null
  return result.takeIf { it <= document.text.charCount }
}
