// Stand-in for the host IDE: the tooltip modifier (tooltips show on hover only). Inert.
package fleet.compose.theme.components.modifiers

import androidx.compose.ui.Modifier

fun Modifier.tooltip(text: String): Modifier = this
