// Stand-in for the host IDE: focus data and action-context collection of noria's UI core.
package noria.ui.core

import androidx.compose.ui.Modifier
import fleet.host.ui.UiNode
import noria.model.ActionContext
import noria.model.DataKey

/** A modifier element that adds entries to the action context of its node and the nodes inside it. */
interface ActionContextElement : Modifier.Element {
  fun contribute(ctx: ActionContext): ActionContext
}

/** A modifier element that wants to know the node it was recorded on. */
interface NodeAwareElement : Modifier.Element {
  fun attached(node: UiNode)
}

interface FocusDataContext {
  fun <T> put(key: DataKey<T>, value: T)
}

private class FocusDataElement(val f: FocusDataContext.() -> Unit) : ActionContextElement {
  override fun contribute(ctx: ActionContext): ActionContext {
    var result = ctx
    object : FocusDataContext {
      override fun <T> put(key: DataKey<T>, value: T) {
        result = result.put(key, value)
      }
    }.f()
    return result
  }
}

fun Modifier.focusData(f: FocusDataContext.() -> Unit): Modifier = this then FocusDataElement(f)

/** Collects the action context of the node that carries [actionContextCollector]. */
class ActionContextCollector {
  internal var node: UiNode? = null

  fun collectActionContext(): ActionContext = node?.actionContext() ?: ActionContext()
}

private class CollectorElement(val collector: ActionContextCollector) : NodeAwareElement {
  override fun attached(node: UiNode) {
    collector.node = node
  }
}

fun Modifier.actionContextCollector(collector: ActionContextCollector): Modifier = this then CollectorElement(collector)
