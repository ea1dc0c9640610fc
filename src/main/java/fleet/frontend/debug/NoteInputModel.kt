package fleet.frontend.debug

import fleet.common.document.EditorEntity
import noria.StateCell
import noria.ui.events.HandlerScope

// One editable input of a notebook (a note or the prompt) and its evaluation state
class NoteInputModel(
  val editor: EditorEntity,
  val resultStateCell: StateCell<NoteInputState>,
  val isHidden: Boolean,
  val onConfirm: HandlerScope.(String) -> Unit,
)
