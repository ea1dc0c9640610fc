/*
 * Builds the debugger's threads panel as a tree: the debug session is the root, its stacks are
 * expandable children and stack frames are leaves, and the tree's expansion state is stored on the
 * DebugViewEntity in the database. Activating a frame goes through setActiveDebugFrame. It applies
 * a shared change for the frame and syncs watches. It then opens the frame's document and creates
 * an ActiveDebugFrameEntity keyed by the (view, session) pair. That entity carries the line
 * highlight and any exception gutter widget for the frame, and activeDebugFrame reads it back by
 * the same key.
 */
package fleet.frontend.debug

import andel.intervals.Interval
import andel.intervals.Intervals
import andel.text.TextRange
import andel.text.textLineAtOffset
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.exists
import fleet.api.SourcePosition
import fleet.common.debug.DebugBreakpointEntity
import fleet.common.debug.DebugSessionEntity
import fleet.common.debug.DebugStackEntity
import fleet.common.debug.DebugStackFrameEntity
import fleet.common.document.DocumentComponentEntity
import fleet.common.document.DocumentEntity
import fleet.common.document.DocumentRetainer
import fleet.common.document.openTextDocument
import fleet.common.util.getFileOrDirectory
import fleet.common.waitForWorkspaceDocumentService
import fleet.compose.theme.components.MenuOrigin
import fleet.compose.theme.components.contextMenuClickableModifier
import fleet.compose.theme.density
import fleet.frontend.document.DocumentMarkupEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.navigate
import fleet.frontend.ui.db.dbCell
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.shared
import fleet.protocol.debug.ExceptionBreakpoint
import fleet.util.singleOrNullOrThrow
import kotlinx.collections.immutable.persistentHashSetOf
import noria.NoriaContext
import noria.StateCell
import noria.model.components.TreePath
import noria.model.components.TreeState
import noria.model.components.editor.editorScheme
import noria.ui.components.tree.TreeItem
import noria.ui.components.tree.TreeItemOpts
import noria.ui.withModifier

/**
 * The view's content is supplied by a closure that captures the view entity, session, fade flag
 * and view, and the caller's modifier is applied around it.
 */
@Composable
fun NoriaContext.ThreadsView(debugViewEntity: DebugViewEntity, debugView: ViewEntity<*>, sessionEntity: DebugSessionEntity, bottomFade: Boolean, modifier: Modifier = Modifier) =
  withModifier(modifier, DebugThreadsViewThreadsViewClosure(debugViewEntity, sessionEntity, bottomFade, debugView))

@Composable
internal fun NoriaContext.threadsTreeState(debugViewEntity: DebugViewEntity): StateCell<TreeState> {
  // The cell reads and writes the tree state through the database. Once the view entity is
  // deleted, reads return an empty state and writes are dropped, so a closed view never touches a
  // missing entity.
  return dbCell(
    {
      if (debugViewEntity.exists()) {
        debugViewEntity.threadsTreeState
      } else {
        TreeState(null, persistentHashSetOf())
      }
    },
    { ts ->
      if (debugViewEntity.exists()) {
        set(debugViewEntity, DebugViewEntity.threadsTreeStateAttr, ts)
      }
    }
  )
}

fun activeDebugFrame(runView: ViewEntity<*>, sessionEntity: DebugSessionEntity): DebugStackFrameEntity? {
  // The lookup uses the (run view, session) pair as the key. It yields null when no frame has been
  // activated for that pair.
  return ActiveDebugFrameEntity.keyAttr.entity(runView to sessionEntity)?.activeFrame
}

internal suspend fun setActiveDebugFrame(
  runView: ViewEntity<*>,
  sessionEntity: DebugSessionEntity,
  debugStackEntity: DebugStackFrameEntity,
  focus: Boolean,
) {
  // A deleted frame is ignored entirely. A frame without a position returns early, which also
  // skips editor navigation.
  if (debugStackEntity.exists()) {
    val position = debugStackEntity.position ?: return
    // If the position resolves to no file, no document is opened and no markup entity is created,
    // but the navigation below still runs.
    position.getFileOrDirectory()?.let { fileAddress ->
      val documentApi = waitForWorkspaceDocumentService()

      // The shared frame update and the watch re-sync happen together in one transaction.
      change {
        shared(DebugThreadsViewSetActiveDebugFrameClosure2x1x1x1(debugStackEntity))
        syncWatches(debugStackEntity)
      }

      // The markup entity needs the document entity, so it is created in a separate change only
      // after the document has been opened.
      documentApi.openTextDocument(fileAddress) { documentEntity ->
        change(DebugThreadsViewSetActiveDebugFrameClosure2x1x2x1(runView, sessionEntity, debugStackEntity, documentEntity, position))
      }
    }

    // REPL sessions never move the editor. Other sessions open the position in the last focused
    // window, keep tabs for different files, request debug markup and take focus only when asked.
    if (!sessionEntity.isRepl) {
      position.navigate(
        ShowOpts(
          keepOpenDifferentFile = true,
          debugMarkupRequested = true,
          focus = focus,
          window = lastFocusedWindow()
        )
      )
    }
  }
}

internal fun ChangeScope.newActiveDebugFrameEntity(
  key: Pair<ViewEntity<*>, DebugSessionEntity>,
  debugStackEntity: DebugStackFrameEntity,
  documentEntity: DocumentEntity,
  position: SourcePosition,
): ActiveDebugFrameEntity {
  // The breakpoint is resolved only when the suspension carries a breakpoint id, and it is used
  // solely to decide on the exception gutter widget.
  val breakpointEntity = debugStackEntity.stack.suspension.breakpointId
    ?.let { DebugBreakpointEntity.breakpointIdAttr.entities(it).singleOrNullOrThrow() }
  return new(ActiveDebugFrameEntity) {
    it[ActiveDebugFrameEntity.keyAttr] = key
    it[ActiveDebugFrameEntity.activeFrameAttr] = debugStackEntity
    it[DocumentComponentEntity.documentAttr] = documentEntity
    // The highlight runs from the frame offset to the end of its line, separator included. For
    // example, offset 10 on a line whose text ends at 20 with a one-char newline gives 10..21. A
    // negative offset means the position is unknown, so no highlight is made.
    it[DocumentMarkupEntity.intervalsAttr] =
      if (position.offset >= 0) {
        Intervals.keepingCollapsed().fromIntervals(
          listOf(
            Interval(
              0L,
              TextRange(
                position.offset,
                documentEntity.text.view().textLineAtOffset(position.offset.toInt())
                  .toCharIncludingSeparator),
              false,
              false,
              editorScheme.debugCurrentFrame)))
      }
      else {
        Intervals.empty()
      }
    // exception breakpoints get a gutter widget at the frame position
    it[DocumentMarkupEntity.gutterWidgetsAttr] =
      if (position.offset >= 0) {
        // The widget is shown only when the breakpoint unwraps to an ExceptionBreakpoint. It
        // covers one character at the frame offset, for example 10..11.
        val breakpoint = breakpointEntity
          ?.debugBreakpoint
          ?.unwrap()
        if (breakpoint is ExceptionBreakpoint) {
          Intervals.keepingCollapsed().fromIntervals(
            listOf(
              Interval(
                0L,
                TextRange(position.offset, position.offset + 1L),
                false,
                false,
                ExceptionBreakpointGutterWidget,
              ),
            )
          )
        }
        else {
          Intervals.empty()
        }
      }
      else {
        Intervals.empty()
      }
    it[DocumentMarkupEntity.layerAttr] = 0
    it[DocumentMarkupEntity.debugNameAttr] = "ActiveDebugFrameEntity"
    it[ActiveDebugFrameEntity.documentRetainerAttr] = DocumentRetainer(documentEntity)
  }
}

/**
 * Unit serves as the key because the session is the single root. The root starts expanded so its
 * stacks are visible at once.
 */
internal fun DebugSessionEntity.toRootTreeItem(pluginScope: PluginScope): TreeItem<Any?> {
  return TreeItem(
    key = Unit,
    item = this,
    children = DebugThreadsViewToRootTreeItemClosure(this, pluginScope),
    initiallyOpen = true,
    canExpand = true,
    bold = false,
    renderer = DebugThreadsViewToRootTreeItemClosure2(this),
  )
}

/**
 * Stacks are keyed by debugStackId, so their expansion state follows the stack's identity. They
 * start collapsed.
 */
internal fun DebugStackEntity.toTreeItem(pluginScope: PluginScope): TreeItem<Any> {
  return TreeItem(
    key = debugStackId,
    item = this,
    name = presentation.title,
    children = DebugThreadsViewToTreeItemClosure(this, pluginScope, this),
    initiallyOpen = false,
    canExpand = true,
    renderer = DebugThreadsViewToTreeItemClosure2(this),
  )
}

/**
 * Frames are leaves: canExpand is false and their children come from a closure that captures
 * nothing.
 */
internal fun DebugStackFrameEntity.toTreeItem(): TreeItem<Any> {
  return TreeItem(
    key = debugStackFrameId,
    item = this,
    name = presentation.title,
    children = DebugThreadsViewToTreeItemClosure3,
    initiallyOpen = false,
    canExpand = false,
    renderer = DebugThreadsViewToTreeItemClosure4(this)
  )
}

@Composable
internal fun NoriaContext.stackFrameClickable(
  menuOriginState: StateCell<MenuOrigin?>,
  treePath: TreePath,
  adjustedOpts: TreeItemOpts,
  debugStackFrameEntity: DebugStackFrameEntity,
) {
  // Density is read once here, and the click handler uses that value to compute the context menu
  // origin from the pointer event.
  val density = this.density
  withModifier(
    Modifier.contextMenuClickableModifier { pointerInputChange ->
      menuOriginState.update(DebugThreadsViewStackFrameClickableClosure1x1(density, pointerInputChange))
    }
  ) {
    // The frame cell is drawn by debugValueCellRenderer inside the context-menu click modifier, so
    // right-clicking anywhere on it records the menu origin.
    debugValueCellRenderer(treePath, adjustedOpts, debugStackFrameEntity)
  }
}
