/*
 * Builds the popup body: a box that can be resized from its end and bottom edges, holding a
 * vertically scrolling tree view of the given model, plus an effect that asks for focus on the
 * tree. The box size comes from durableState, keyed by the current user and
 * "evaluateExpressionPopup". Its first value is a ProposedSize with a width of 400 dp.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.unit.dp

import fleet.compose.theme.Edge
import fleet.compose.theme.layout.ProposedSize
import fleet.compose.theme.layout.Resizable
import fleet.frontend.ui.db.durableState
import fleet.frontend.user.currentUser
import fleet.util.enumSetOf

import noria.NoriaContext
import noria.impl.RTenterScope
import noria.impl.RTexitScope
import noria.ui.components.tree.TreeModel
import noria.ui.components.tree.treeView
import noria.ui.core.ScrollDirection

class EvaluateExpressionViewEvaluateExpressionPopupClosure5(
  private val treeModel: TreeModel<Any>,
  private val popupEntity: EvaluateExpressionPopupEntity,
  private val treeFocusRequester: FocusRequester
) : Function1<ColumnScope, Unit> {
  override fun invoke(column: ColumnScope) {
    val startWidth = 400.dp
    // The column scope itself serves as the context for every scope pair and call below.
    val context = column as NoriaContext
    RTenterScope(context, 472)
    // The lambda gives the starting size, and the resulting state is passed to Resizable, which
    // reads and updates it as the edges are dragged.
    val proposedSize = context.durableState(
      currentUser(), "evaluateExpressionPopup"
    ) { ProposedSize(startWidth) }
    RTexitScope(context)
    RTenterScope(context, 474)
    Resizable(
      context,
      proposedSize = proposedSize,
      edges = enumSetOf(Edge.End, Edge.Bottom)
    ) { boxScope ->
        RTenterScope(boxScope as NoriaContext, 473)
        // fillMaxHeight makes the tree take the full height of the resizable box, and focusTarget
        // makes the tree a focus target.
        treeView(
          boxScope as NoriaContext,
          treeModel,
          direction = ScrollDirection.VERTICAL,
          modifier = Modifier.fillMaxHeight().focusTarget()
        )
        RTexitScope(boxScope as NoriaContext)
      }
    RTexitScope(context)
    RTenterScope(context, 475)
    // Keyed on popupEntity, the focus request runs when the effect first enters and again only if
    // the popup entity changes, not on every recomposition.
    LaunchedEffect(context, popupEntity) { treeFocusRequester.requestFocus() }
    RTexitScope(context)
  }
}
