// Stand-in for the host IDE: Compose's spacing and sizing (padding, width, height, fill, Spacer).
package androidx.compose.foundation.layout

import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import noria.NoriaContext

class PaddingValues(val start: Dp = 0.dp, val top: Dp = 0.dp, val end: Dp = 0.dp, val bottom: Dp = 0.dp)

fun PaddingValues.calculateStartPadding(layoutDirection: LayoutDirection): Dp = start

fun PaddingValues.calculateEndPadding(layoutDirection: LayoutDirection): Dp = end

/**
 * Returns the receiver unchanged, like every padding and sizing call here, whereas Compose appends
 * a layout element to the chain.
 */
fun Modifier.padding(all: Dp): Modifier = this

fun Modifier.padding(horizontal: Dp = 0.dp, vertical: Dp = 0.dp): Modifier = this

fun Modifier.padding(start: Dp = 0.dp, top: Dp = 0.dp, end: Dp = 0.dp, bottom: Dp = 0.dp): Modifier = this

fun Modifier.width(width: Dp): Modifier = this

fun Modifier.height(height: Dp): Modifier = this

fun Modifier.widthIn(min: Dp = 0.dp, max: Dp = Dp(Float.MAX_VALUE)): Modifier = this

fun Modifier.fillMaxWidth(): Modifier = this

fun Modifier.fillMaxHeight(): Modifier = this

fun Modifier.fillMaxSize(): Modifier = this

fun NoriaContext.Spacer(modifier: Modifier) {}

@JvmName("SpacerOf")
fun Spacer(ctx: NoriaContext, modifier: Modifier) {}
