/*
 * Pairs a notebook with its session entity, or yields null when the notebook has no session.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugSessionEntity

object DebugConsoleViewRegisterDebugConsoleClosure3x1 : (NotebookEntity) -> Pair<NotebookEntity, DebugSessionEntity>? {
  override fun invoke(notebookEntity: NotebookEntity): Pair<NotebookEntity, DebugSessionEntity>? = notebookEntity.sessionEntity?.let { notebookEntity to it}
}
