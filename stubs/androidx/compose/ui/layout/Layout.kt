// Stand-in for the host IDE: Compose's layout callbacks. Nothing is measured, so this is inert.
package androidx.compose.ui.layout

import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntSize

/**
 * The callback is never called here, unlike in Compose.
 */
fun Modifier.onSizeChanged(onSizeChanged: (IntSize) -> Unit): Modifier = this
