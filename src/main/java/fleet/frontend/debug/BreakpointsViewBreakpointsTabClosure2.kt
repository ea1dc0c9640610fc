/*
 * A stateless function object that draws an exception breakpoint icon in the gutter. It passes the
 * widget, offset and editor data on to the context's renderExceptionBreakpointIcon.
 */
package fleet.frontend.debug

import andel.editor.Editor
import fleet.util.openmap.BoundedOpenMap
import noria.NoriaContext

internal object BreakpointsViewBreakpointsTabClosure2 :
  (NoriaContext, ExceptionBreakpointGutterWidget, Long, BoundedOpenMap<Editor, Any>) -> Unit {
  override fun invoke(
    context: NoriaContext,
    gutterWidget: ExceptionBreakpointGutterWidget,
    offset: Long,
    editorData: BoundedOpenMap<Editor, Any>,
  ) {
    context.renderExceptionBreakpointIcon(gutterWidget, offset, editorData)
  }
}
