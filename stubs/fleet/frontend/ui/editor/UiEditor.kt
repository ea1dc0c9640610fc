// Stand-in for the host IDE: fleet.frontend.ui.editor, the editor's UI side: editor models and data, settings maps, the
// gutter's breakpoint support and the floating debug toolbar.
package fleet.frontend.ui.editor

import com.jetbrains.rhizomedb.*
import fleet.common.document.EditorEntity
import fleet.compose.theme.Theme
import fleet.frontend.editor.EditorSettingKey
import fleet.host.editor.EditorModelImpl
import fleet.util.openmap.*
import kotlinx.coroutines.CoroutineScope
import noria.NoriaContext
import noria.model.components.editor.EditorModel
import noria.ui.components.editor.EditorData

fun EditorEntity.editorModel(scope: CoroutineScope, readOnlyCaret: Boolean): EditorModel = EditorModelImpl(this)

fun NoriaContext.editorModel(editor: EditorEntity, scope: CoroutineScope, readOnlyCaret: Boolean): EditorModel =
  editor.editorModel(scope, readOnlyCaret)

fun NoriaContext.editorData(editor: EditorEntity, theme: Theme, settings: OpenMap<EditorSettings>): EditorData =
  EditorData(editor = editor)

@JvmName("editorDataOf")
fun editorData(ctx: NoriaContext, editor: EditorEntity, theme: Theme, settings: OpenMap<EditorSettings>): EditorData =
  ctx.editorData(editor, theme, settings)

fun NoriaContext.subscribeToDaemon(editor: EditorEntity) {}

interface EditorSettings

val previewEditorSettings: OpenMap<EditorSettings> = OpenMap { }

fun defaultSimpleEditorViewSettings(): OpenMap<EditorSettings> = OpenMap { }

fun <T> EditorSettingKey<T>.toEditorSettingsKey(): Key<T, EditorSettings> = SettingKey(id)

private data class SettingKey<T>(val id: String) : Key<T, EditorSettings>

interface EditorBreakpointSupport {
  suspend fun toggleLineBreakpoint(editor: EditorEntity, line: Int)
}

data class EditorBreakpointSupportEntity(override val eid: Int) : Entity {
  val editorBreakpointSupport by editorBreakpointSupportAttr

  companion object : EntityType<EditorBreakpointSupportEntity>(EditorBreakpointSupportEntity::class, ::EditorBreakpointSupportEntity) {
    val editorBreakpointSupportAttr = requiredTransient<EditorBreakpointSupport>("editorBreakpointSupport")
  }
}

/** The host renders [renderFn] at the top of every editor while the entity lives. */
data class FloatingDebugPanelRenderer(override val eid: Int) : Entity {
  val renderFn by renderFnAttr

  companion object : EntityType<FloatingDebugPanelRenderer>(FloatingDebugPanelRenderer::class, ::FloatingDebugPanelRenderer) {
    val renderFnAttr = requiredTransient<NoriaContext.() -> Unit>("renderFn")
  }
}
