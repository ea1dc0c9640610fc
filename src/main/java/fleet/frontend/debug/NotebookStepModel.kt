package fleet.frontend.debug

import androidx.compose.foundation.layout.ColumnScope

// One history cell of a notebook: its input and what renders its output
class NotebookStepModel(val inputModel: NoteInputModel, val renderOutputFn: ColumnScope.() -> Unit)
