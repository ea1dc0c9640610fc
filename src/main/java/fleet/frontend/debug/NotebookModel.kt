package fleet.frontend.debug

// A notebook: the evaluated steps, oldest first, and the prompt below them
class NotebookModel(val history: List<NotebookStepModel>, val promptInputModel: NoteInputModel)
