// Stand-in for the host IDE: the frontend's window layout.
package fleet.frontend.layout

import androidx.compose.ui.unit.IntSize
import com.jetbrains.rhizomedb.*
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.Views
import fleet.navigation.common.api.ViewTypeId
import noria.ui.components.split.SplitDirection

data class WindowEntity(override val eid: Int) : Entity {
  companion object : EntityType<WindowEntity>(WindowEntity::class, ::WindowEntity)
}

enum class WindowPanel { Left, Right, Bottom }

enum class ToolPosition { LeftPanel, RightPanel, BottomPanel }

data class SharedLayoutId(val id: String)

/** The window is named in several ways by callers; the first one given is used. */
data class ShowOpts(
  val window: WindowEntity? = null,
  val windowId: WindowEntity? = null,
  val toWindow: WindowEntity? = null,
  val targetWindow: WindowEntity? = null,
  val request: ViewEntity<*>? = null,
  val toFocus: Boolean = false,
  val focus: Boolean = false,
  val requestFocus: Boolean = false,
  val activate: Boolean = false,
  val userRequested: Boolean = false,
  val sticky: Boolean = false,
  val forceOpen: Boolean = false,
  val keepOpenDifferentFile: Boolean = false,
  val debugMarkupRequested: Boolean = false,
  val asPreview: Boolean = false,
) {
  val targetWindowOrNull: WindowEntity? get() = targetWindow ?: toWindow ?: window ?: windowId

  val focusRequested: Boolean get() = toFocus || focus || requestFocus || activate
}

fun lastFocusedWindow(): WindowEntity? = WindowEntity.all().firstOrNull() ?: Db.transact { new(WindowEntity) }

fun lastFocusedView(typeId: ViewTypeId<*>): ViewEntity<*>? = Views.lastFocused(typeId)

val ViewEntity<*>.window: WindowEntity? get() = windowEntity

@JvmName("windowOfView")
fun ViewEntity<*>.window(): WindowEntity? = windowEntity

@JvmName("windowOf")
fun window(view: ViewEntity<*>): WindowEntity? = view.windowEntity

fun isInPanel(view: ViewEntity<*>, panel: WindowPanel): Boolean = Views.panelOf(view) == panel

/**
 * opts is ignored in this stub, which always focuses and shows the view, while Fleet uses the
 * options to choose the target window and whether to take focus.
 */
fun ChangeScope.show(view: ViewEntity<*>, opts: ShowOpts) {
  Views.focus(this, view)
  Views.showSurface(view)
}

fun splitDirectionForPanel(panel: WindowPanel, size: IntSize?): SplitDirection =
  if (panel == WindowPanel.Bottom) SplitDirection.HORIZONTAL else SplitDirection.VERTICAL
