/*
 * Adapts `performEditorHover` to a suspend function object. It forwards the editor, the hover data
 * and the markup callback unchanged, so it can be passed wherever a hover handler of this shape is
 * expected.
 */
package fleet.frontend.debug

import andel.intervals.Interval

import fleet.common.document.EditorEntity

import noria.model.components.editor.MarkupData
import noria.ui.components.editor.EditorHoverData

internal object DebugActionsInstallDebugActionsClosure :
  suspend (EditorEntity, EditorHoverData, (List<Interval<Long, out MarkupData>>) -> Unit) -> Unit {
  override suspend fun invoke(
    editorEntity: EditorEntity,
    editorHoverData: EditorHoverData,
    callback: (List<Interval<Long, out MarkupData>>) -> Unit
  ) {
    performEditorHover(editorEntity, editorHoverData, callback)
  }

}
