/*
 * Inside a change, gives the current user an editor on a bound watch's document if that user has
 * none yet.
 */
package fleet.frontend.debug

import andel.editor.CaretPosition
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.common.debug.BoundDebugWatchEntity
import fleet.common.document.editors
import fleet.frontend.editor.createEditor
import fleet.frontend.user.currentUser

internal class DebugVariablesViewToTreeItemClosure3x1x2x4x2x1x1(private val boundWatch: BoundDebugWatchEntity) : (ChangeScope) -> Unit {
  override fun invoke(change: ChangeScope) {
    // the watch has a document, but the current user has no editor for it yet
    val document = boundWatch.takeIf { it.exists() }?.document ?: return
    // A missing watch or a deleted document ends the call with no change.
    if (!document.exists()) return
    val user = currentUser()
    if (document.editors.none { it.user == user }) {
      // The only caret goes to the end of the text; for a 12-character document it sits at offset
      // 12.
      change.createEditor(document, listOf(CaretPosition(document.text.charCount)))
    }
  }
}
