/*
 * Renders the variables view as a focusable, full-width Column that is tied to a FocusBinding. The
 * binding is remembered under the constant key Unit. It reads the session layout's stored watches
 * focus place and passes writes to DebugVariablesViewVariablesViewFocusBindingClosure1x7x1x2 with
 * the scope and session. The Column's content goes to DebugVariablesViewVariablesViewClosure1x7x1
 * with the action collector and tree model. Each block runs between a matching RTenterScope and
 * RTexitScope pair.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Modifier

import fleet.common.debug.DebugSessionEntity
import fleet.compose.foundation.FocusBinding
import fleet.compose.foundation.focusBinding
import fleet.kernel.plugins.PluginScope

import noria.NoriaContext
import noria.impl.RTclosure
import noria.impl.RTenterScope
import noria.impl.RTexitScope
import noria.remember
import noria.ui.components.tree.TreeModel
import noria.ui.core.ActionContextCollector

import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.takeIfExists

internal class DebugVariablesViewVariablesViewClosure1x7(
  private val actionContextCollector: ActionContextCollector,
  private val model: TreeModel<Any>,
  private val debugSessionEntity: DebugSessionEntity,
  private val pluginScope: PluginScope
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    RTenterScope(context, 274)
    val entity = debugSessionEntity
    val scope = pluginScope
    val focusBinding = context.remember(Unit) {
      FocusBinding(
        // Focus place is kept on the session layout; the tree is focused when nothing is stored
        RTclosure(arrayOf<Any?>(entity)) {
          // takeIfExists covers a session already removed from the database, and a missing layout
          // entity also ends in the Tree fallback.
          entity.takeIfExists()?.let { session ->
            DebugSessionLayoutEntity.sessionAttr.entity(session)?.watchesFocusPlace
          } ?: DebugViewWatchesFocusPlace.Tree
        },
        RTclosure(arrayOf<Any?>(scope, entity), DebugVariablesViewVariablesViewFocusBindingClosure1x7x1x2(scope, entity))
      )
    }
    RTexitScope(context)

    // The first scope must be closed before this one opens, so the remembered binding exists
    // before the Column uses it.
    RTenterScope(context, 281)
    context.Column(
      modifier = Modifier.focusBinding(focusBinding).fillMaxWidth(),
      focusable = true,
      content = RTclosure(arrayOf<Any?>(actionContextCollector, model), DebugVariablesViewVariablesViewClosure1x7x1(actionContextCollector, model))
    )
    RTexitScope(context)
  }
}
