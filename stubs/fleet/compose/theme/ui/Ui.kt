// Stand-in for the host IDE: visual effects of the theme. Inert.
package fleet.compose.theme.ui

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape

fun Modifier.smallShadow(shape: Shape): Modifier = this
