package fleet.frontend.debug

import fleet.compose.theme.components.MenuOrigin

/**
 * The menu origin starts at null, so the popup starts closed.
 */
internal object DebugVariablesViewToTreeItemMenuOriginStateClosure3x1x1 : () -> MenuOrigin? {
  override fun invoke(): MenuOrigin? = null
}
