// Stand-in for the host IDE: fleet.frontend.ui.editor, the editor's UI side. The editor model that text inputs edit
// through, the editor data they render with, the settings maps, the gutter's breakpoint support and the floating
// debug toolbar shown over editors.
package fleet.frontend.ui.editor

import com.jetbrains.rhizomedb.EntityType
import fleet.common.document.EditorEntity
import fleet.compose.theme.Theme
import fleet.frontend.editor.EditorSettingKey
import fleet.host.editor.EditorModelImpl
import fleet.util.openmap.Key
import fleet.util.openmap.OpenMap
import kotlinx.coroutines.CoroutineScope
import noria.NoriaContext
import noria.model.components.editor.EditorModel
import noria.ui.components.editor.EditorData

/** The model a text input edits: it writes into the editor's document (it is also the core's TextEditing). */
fun EditorEntity.editorModel(scope: CoroutineScope, readOnlyCaret: Boolean): EditorModel = EditorModelImpl(this, scope)

fun NoriaContext.editorModel(editor: EditorEntity, scope: CoroutineScope, readOnlyCaret: Boolean): EditorModel =
  editor.editorModel(scope, readOnlyCaret)

/** What an editor view renders with: here the editor, its theme and its settings. */
fun NoriaContext.editorData(editor: EditorEntity, theme: Theme, settings: OpenMap<EditorSettings>): EditorData =
  EditorData(editor = editor)

@JvmName("editorDataOf")
fun editorData(ctx: NoriaContext, editor: EditorEntity, theme: Theme, settings: OpenMap<EditorSettings>): EditorData =
  ctx.editorData(editor, theme, settings)

/** Keeps the code-analysis daemon running for the editor: nothing to run here. */
fun NoriaContext.subscribeToDaemon(editor: EditorEntity) {}

/** The domain of editor settings maps. */
interface EditorSettings

val previewEditorSettings: OpenMap<EditorSettings> = OpenMap { }

fun defaultSimpleEditorViewSettings(): OpenMap<EditorSettings> = OpenMap { }

fun <T> EditorSettingKey<T>.toEditorSettingsKey(): Key<T, EditorSettings> = SettingKey(id)

private data class SettingKey<T>(val id: String) : Key<T, EditorSettings>

/** What the editor's gutter calls when the user clicks a line number (a plug-in provides it). */
interface EditorBreakpointSupport {
  /** Toggles the line breakpoint of [line] (0-based) in [editor]'s document. */
  suspend fun toggleLineBreakpoint(editor: EditorEntity, line: Int)
}

data class EditorBreakpointSupportEntity(override val eid: Int) : com.jetbrains.rhizomedb.Entity {
  val editorBreakpointSupport by editorBreakpointSupportAttr

  companion object : EntityType<EditorBreakpointSupportEntity>(EditorBreakpointSupportEntity::class, ::EditorBreakpointSupportEntity) {
    val editorBreakpointSupportAttr = requiredTransient<EditorBreakpointSupport>("editorBreakpointSupport")
  }
}

/** A toolbar floating over editors; the host renders [renderFn] at the top of every editor while the entity lives. */
data class FloatingDebugPanelRenderer(override val eid: Int) : com.jetbrains.rhizomedb.Entity {
  val renderFn by renderFnAttr

  companion object : EntityType<FloatingDebugPanelRenderer>(FloatingDebugPanelRenderer::class, ::FloatingDebugPanelRenderer) {
    val renderFnAttr = requiredTransient<NoriaContext.() -> Unit>("renderFn")
  }
}
