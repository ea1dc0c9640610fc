// Stand-in for the host IDE: noria's withModifier, a group node that carries a modifier for what it wraps.
package noria.ui

import androidx.compose.ui.Modifier
import fleet.host.ui.ui
import noria.NoriaContext

fun NoriaContext.withModifier(modifier: Modifier, body: NoriaContext.() -> Unit) {
  ui.child("group", modifier = modifier) { body() }
}

@JvmName("withModifierOf")
fun withModifier(ctx: NoriaContext, modifier: Modifier, body: (NoriaContext) -> Unit) = ctx.withModifier(modifier, body)
