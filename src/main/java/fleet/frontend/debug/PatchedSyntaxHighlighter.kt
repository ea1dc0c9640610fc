/*
 * Wraps another closed syntax highlighter and returns its result with every interval tagged as the
 * identifier under the caret removed.
 */
package fleet.frontend.debug

import andel.intervals.Interval
import andel.text.TextRange
import andel.text.TextView
import noria.model.components.editor.ClosedSyntaxHighlighter
import noria.model.components.editor.TextAttributesKey
import noria.model.components.editor.editorScheme

internal class PatchedSyntaxHighlighter(private val highlighter: ClosedSyntaxHighlighter<Any?>) : ClosedSyntaxHighlighter<Any?> {

  override fun highlightRange(
    state: Any?,
    textView: TextView,
    range: TextRange,
  ): Pair<List<Interval<*, TextAttributesKey>>, Any?> {
    val (intervals, newState) = highlighter.highlightRange(state, textView, range)
    // Matching is by equality with the scheme key, and the remaining intervals keep their order.
    val filtered = intervals.filterNot { it.data == editorScheme.identifierUnderCaret }
    return filtered to newState
  }

  /**
   * The initial state comes from the wrapped highlighter, so both stay on one state format.
   */
  override fun init(): Any? {
    return highlighter.init()
  }
}
