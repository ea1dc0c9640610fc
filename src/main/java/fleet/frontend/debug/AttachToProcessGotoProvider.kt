package fleet.frontend.debug

import fleet.frontend.ui.gotoPanel.GotoMatcher
import fleet.kernel.plugins.ContributionPoint
import fleet.kernel.plugins.ContributionScope
import fleet.protocol.debug.DebuggerId
import fleet.protocol.debug.ProcessAttachInfo
import kotlinx.coroutines.flow.Flow
import noria.model.ActionContext

/**
 * What a debugger contributes to the "Attach to Process" panel: the attachable processes it finds for a query, listed
 * under its [name], and the attach itself for the process the user picks.
 */
interface AttachToProcessGotoProvider {
  val debuggerId: DebuggerId
  val name: String

  fun provideSearch(query: String, matcher: GotoMatcher): Flow<List<AttachToProcessGotoItem.ProcessItem>>

  fun attach(actionContext: ActionContext, info: ProcessAttachInfo): Result<Any>
}

// Registers a debugger's attach provider for as long as the contributing plug-in lives
@ContributionPoint
fun ContributionScope.attachToProcessProvider(provider: AttachToProcessGotoProvider) {
  // Each call creates a new entity, so registering the same provider twice lists it twice.
  new(AttachToProcessProviderEntity) {
    it[AttachToProcessProviderEntity.providerAttr] = provider
  }
}

/**
 * Recomputed on every read from the provider entities that exist at that moment.
 */
internal val attachToProcessProviders: List<AttachToProcessGotoProvider>
  get() = AttachToProcessProviderEntity.all().map { it.provider }

/**
 * If several providers share a debugger id, the first one wins; null if none is registered.
 */
internal fun getAttachToProcessHandler(debuggerId: DebuggerId): AttachToProcessGotoProvider? =
  attachToProcessProviders.firstOrNull { it.debuggerId == debuggerId }

// The manual "Attach Manually - <kind>: host:port" actions contributed through AttachToProcessActionEntity
internal fun attachToProcessActions(): List<AttachToProcessGotoItem.Action> =
  AttachToProcessActionEntity.all().map { it.factory() }
