// Stand-in for the host IDE: the receiver-as-first-argument form of LaunchedEffect that the plug-in's closures call.
package androidx.compose.runtime

import kotlinx.coroutines.CoroutineScope
import noria.NoriaContext

@JvmName("LaunchedEffectOf")
fun LaunchedEffect(ctx: NoriaContext, key1: Any?, block: suspend CoroutineScope.() -> Unit) = ctx.LaunchedEffect(key1, block)
