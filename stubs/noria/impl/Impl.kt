// Stand-in for the host IDE: noria's runtime entry points that decompiled composables call (closure memoization
// and scope markers). Memo keys and scope ids mean nothing to the recording renderer: these are identity and no-ops.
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
