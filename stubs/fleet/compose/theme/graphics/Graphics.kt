// Stand-in for the host IDE: colour helpers of the theme. Inert.
package fleet.compose.theme.graphics

import androidx.compose.ui.graphics.Color

fun Color.applyAlpha(alpha: Float): Color = this
