package fleet.frontend.debug

import andel.editor.Editor
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.Edge
import fleet.compose.theme.getTheme
import fleet.compose.theme.surface
import fleet.compose.theme.components.Thickness
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.editor.components.EntityBasedInterline
import fleet.kernel.plugins.PluginScope
import fleet.util.enumSetOf
import fleet.util.openmap.BoundedOpenMap
import noria.NoriaContext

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
