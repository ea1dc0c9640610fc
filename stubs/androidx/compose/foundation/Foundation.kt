// Stand-in for the host IDE: Compose foundation modifiers (background, focus group). Inert.
package androidx.compose.foundation

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape

/**
 * Returns the modifier unchanged; Compose's background paints behind the content.
 */
fun Modifier.background(color: Color, shape: Shape = RectangleShape): Modifier = this

fun Modifier.focusGroup(): Modifier = this
