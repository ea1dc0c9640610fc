// Stand-in for the host IDE: fleet.frontend.document, markup (intervals, gutter widgets) entities put on a document.
package fleet.frontend.document

import andel.intervals.Intervals
import andel.lines.GutterWidget
import com.jetbrains.rhizomedb.*
import noria.model.components.editor.TextAttributesKey

interface DocumentMarkupEntity : Entity {
  companion object : Mixin<DocumentMarkupEntity>() {
    val intervalsAttr = optionalTransient<Intervals<Long, TextAttributesKey>>("documentMarkupIntervals")
    val gutterWidgetsAttr = optionalTransient<Intervals<Long, GutterWidget>>("documentMarkupGutterWidgets")
    val layerAttr = optionalTransient<Int>("documentMarkupLayer")
    val debugNameAttr = optionalTransient<String>("documentMarkupDebugName")
  }
}
