// Stand-in for the host IDE: the theme of its UI toolkit.
package fleet.compose.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import fleet.compose.theme.components.Thickness
import fleet.compose.theme.text.TextSpec
import noria.NoriaContext

class ThemeKey<T>(val id: String, val default: T? = null) {
  override fun equals(other: Any?): Boolean = other is ThemeKey<*> && other.id == id

  override fun hashCode(): Int = id.hashCode()

  override fun toString(): String = id
}

class Theme(private val values: Map<ThemeKey<*>, Any?> = emptyMap()) {
  @Suppress("UNCHECKED_CAST")
  operator fun <T> get(key: ThemeKey<T>): T = (if (values.containsKey(key)) values[key] else key.default) as T

  fun textSpec(key: ThemeKey<TextSpec>): TextSpec = (values[key] ?: key.default) as? TextSpec ?: TextSpec(key.id)

  fun patch(vararg entries: Pair<ThemeKey<*>, Any?>): Theme = Theme(values + entries)

  companion object {
    val Default = Theme()
  }
}

val LocalTheme: ProvidableCompositionLocal<Theme> = ProvidableCompositionLocal { Theme.Default }

val NoriaContext.theme: Theme get() = getCurrent(LocalTheme)

@JvmName("getThemeFun")
fun NoriaContext.getTheme(): Theme = theme

@JvmName("getThemeOf")
fun getTheme(ctx: NoriaContext): Theme = ctx.theme

fun theme(ctx: NoriaContext): Theme = ctx.theme

val NoriaContext.contrast: Float get() = 1f

private val plainDensity = object : Density {}

val NoriaContext.density: Density get() = plainDensity

val defaultPopupModifier: Modifier = Modifier

enum class Edge { Start, Top, End, Bottom }

fun Modifier.surface(
  borderThickness: Thickness? = null,
  borderColor: Color? = null,
  edges: Set<Edge> = Edge.entries.toSet(),
  shape: Shape = RectangleShape,
  color: Color? = null,
): Modifier = this

sealed class InteractionState {
  object Disabled : InteractionState()
  data class Hovered(val focused: Boolean) : InteractionState()
  data class Idle(val focused: Boolean) : InteractionState()
  data class Pressed(val focused: Boolean) : InteractionState()
}
