/*
 * Replaces the markup intervals on an editor layout with the hover intervals and passes the same
 * intervals to the hyperlink updater, all within one change.
 */
package fleet.frontend.debug

import andel.intervals.Interval
import andel.intervals.Intervals

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists

import fleet.frontend.editor.EditorLayoutEntity

import noria.model.components.editor.MarkupData
import noria.model.components.editor.TextAttributesKey

internal class DebugActionsPerformEditorHoverClosure2x1(private val layout: EditorLayoutEntity, private val intervals: List<Interval<Long, TextAttributesKey>>, private val hoveredHyperlinkUpdater: ((List<Interval<Long, MarkupData>>) -> Unit)) : (ChangeScope) -> Unit {

  override fun invoke(scope: ChangeScope) {
    // The layout may have been removed before this change runs, and then neither the markup write
    // nor the updater call happens.
    if(layout.exists()) {
      // The copy keeps the other markup fields and swaps only the intervals.
      scope[layout, EditorLayoutEntity.editorMarkupAttr] = layout.editorMarkup.copy(intervals = Intervals.fromIntervals(intervals))
      hoveredHyperlinkUpdater(intervals)
    }
  }
}
