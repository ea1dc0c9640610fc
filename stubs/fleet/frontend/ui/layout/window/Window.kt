// Stand-in for the host IDE: the window a view is rendered in, provided to the view's content.
package fleet.frontend.ui.layout.window

import androidx.compose.runtime.ProvidableCompositionLocal
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.lastFocusedWindow

val localWindowEntity: ProvidableCompositionLocal<WindowEntity> =
  ProvidableCompositionLocal { lastFocusedWindow() ?: error("no window") }
