package fleet.frontend.debug

// Identity of a console notebook: the session's title and its task (or working directory), so a rerun finds its notebook again
internal data class DebugConsoleNotebookId(val title: String, val key: String)
