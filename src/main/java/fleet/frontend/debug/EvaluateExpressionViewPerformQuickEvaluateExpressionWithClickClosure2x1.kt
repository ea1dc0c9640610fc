package fleet.frontend.debug

import noria.model.components.editor.EditorMutation

/**
 * Captures the offset of one click; every click builds its own closure.
 */
internal class EvaluateExpressionViewPerformQuickEvaluateExpressionWithClickClosure2x1(
  private val mutation: EditorMutation,
  private val offset: Long,
) : () -> Unit {
  override fun invoke() {
    // the evaluation uses the clicked position: the caret goes there, without a selection
    mutation.moveCaret(offset)
  }
}
