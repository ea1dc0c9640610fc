// Stand-in for the host IDE: fleet.frontend.document, markup that entities put on a document. Every editor of the
// document shows it: highlighted intervals, gutter widgets.
package fleet.frontend.document

import andel.intervals.Intervals
import andel.lines.GutterWidget
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.Mixin
import noria.model.components.editor.TextAttributesKey

/** Markup on the document named by the entity's `DocumentComponentEntity.documentAttr`. */
interface DocumentMarkupEntity : Entity {
  companion object : Mixin<DocumentMarkupEntity>() {
    val intervalsAttr = optionalTransient<Intervals<Long, TextAttributesKey>>("documentMarkupIntervals")
    val gutterWidgetsAttr = optionalTransient<Intervals<Long, GutterWidget>>("documentMarkupGutterWidgets")
    val layerAttr = optionalTransient<Int>("documentMarkupLayer")
    val debugNameAttr = optionalTransient<String>("documentMarkupDebugName")
  }
}
