// Stand-in for the host IDE: fleet.common, access to the workspace's services.
package fleet.common

import com.jetbrains.rhizomedb.*
import fleet.common.document.WorkspaceDocumentService
import fleet.common.document.workspaceDocumentService

suspend fun waitForWorkspaceDocumentService(): WorkspaceDocumentService = workspaceDocumentService

@Suppress("UNCHECKED_CAST")
internal fun <T> Entity.readOr(attr: Attribute<*, T?>, default: T): T = Db.read(this, attr) as T? ?: default
