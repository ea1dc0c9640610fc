package fleet.frontend.debug

import fleet.kernel.plugins.PluginScope

// An unfocused input shows no brace highlighting
internal class DebugNotebookInputClosure3x1x4x2x1x1(private val pluginScope: PluginScope, private val input: NoteInputModel) : () -> Unit {
  override fun invoke() {
    // Runs as an asynchronous change, so the focus callback does not wait for it.
    pluginScope.changeAsync(DebugNotebookInputClosure3x1x4x2x1x1x1(input))
  }
}
