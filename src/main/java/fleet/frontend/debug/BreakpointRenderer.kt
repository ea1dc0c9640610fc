package fleet.frontend.debug

import andel.editor.Editor
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.entities
import fleet.common.debug.DebugBreakpointEntity
import fleet.compose.theme.Edge
import fleet.compose.theme.ThemeKey
import fleet.compose.theme.getTheme
import fleet.compose.theme.surface
import fleet.compose.theme.components.Thickness
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.editor.components.EntityBasedInterline
import fleet.kernel.plugins.ContributionPoint
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.protocol.debug.BreakpointType
import fleet.protocol.debug.FleetBreakpoint
import fleet.util.enumSetOf
import fleet.util.openmap.BoundedOpenMap
import noria.NoriaContext

/**
 * Casts without a check, so an interline whose entity is not a BreakpointSettingsInterlineEntity
 * throws ClassCastException. The editor map argument is ignored.
 */
fun breakpointSettingsInterlineEntityView(pluginScope: PluginScope): NoriaContext.(EntityBasedInterline, BoundedOpenMap<Editor, Any>) -> Unit = { interline, _ ->
  val settingsInterlineEntity = interline.entity as BreakpointSettingsInterlineEntity

  Row(
    modifier = Modifier.surface(
      Thickness.regular,
      getTheme()[ThemeKeys.iconBackgroundRed],
      enumSetOf(Edge.Top, Edge.Bottom),
      RoundedCornerShape(0.dp)
    ),
    verticalAlignment = Alignment.CenterVertically,
    content = BreakpointRendererBreakpointSettingsInterlineEntityViewClosure1x1(settingsInterlineEntity, pluginScope),
  )
}

/**
 * How the Breakpoints tab shows the breakpoints of one type: the group title, the icon, the title and tail text of a
 * row, and an optional settings view opened from the row.
 */
interface BreakpointRenderer {
  val groupTitle: String

  /**
   * The registered flag lets a renderer show a different icon depending on that state.
   */
  fun getIcon(breakpoint: FleetBreakpoint, registered: Boolean): ThemeKey<String>?

  fun getTitle(breakpoint: FleetBreakpoint): String

  /**
   * The tail text and title color defaults return null, so a renderer overrides them only when
   * needed.
   */
  fun getTailText(breakpoint: FleetBreakpoint): String? = null

  fun getTitleColor(breakpoint: FleetBreakpoint): ThemeKey<Color>? = null

  /**
   * Null by default, meaning the row offers no settings view.
   */
  fun settingsView(entity: DebugBreakpointEntity): (RowScope.() -> Unit)? = null
}

// Registers the renderer of a breakpoint type; a type without a renderer is not shown in the Breakpoints tab
@ContributionPoint
fun ContributionScope.breakpointRenderer(type: BreakpointType, renderer: () -> BreakpointRenderer?) {
  // Each call adds a new entity, so several renderers can exist for one type; getRenderer uses the
  // last one.
  new(BreakpointRendererEntity) {
    it[BreakpointRendererEntity.typeAttr] = type
    // The factory is stored, not its result. It runs on every getRenderer call and may return
    // null.
    it[BreakpointRendererEntity.rendererAttr] = renderer
  }
}

// The renderer registered last for the type, if any
internal fun getRenderer(type: BreakpointType?): BreakpointRenderer? =
  type?.let { entities(BreakpointRendererEntity.typeAttr, it).lastOrNull()?.renderer?.invoke() }
