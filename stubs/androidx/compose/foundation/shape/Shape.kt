// Stand-in for the host IDE: Compose's rounded shape. Inert.
package androidx.compose.foundation.shape

import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

data class RoundedCornerShape(val radius: Dp) : Shape
