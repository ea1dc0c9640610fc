// Stand-in for the host IDE: noria's runtime entry points that the plug-in's composables call.
package noria.impl

import noria.NoriaContext
import noria.NoriaState

fun <F> RTclosure(keys: Array<out Any?>, f: F): F = f

fun NoriaContext.RTenterScope(id: Int) {}

fun NoriaContext.RTexitScope() {}

@JvmName("RTenterScopeOf")
fun RTenterScope(ctx: NoriaContext, id: Int) {}

@JvmName("RTexitScopeOf")
fun RTexitScope(ctx: NoriaContext) {}

fun NoriaState.enterScope(key: Any?) {}

fun NoriaState.exitScope() {}
