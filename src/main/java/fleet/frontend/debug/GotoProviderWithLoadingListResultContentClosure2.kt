/*
 * Renders, as a function object over a NoriaContext, the list content for a goto provider's
 * loading-list result. Inside a boundary and an overlay host, the query yields both a matcher and
 * a query-scoped list state. Items built from the result, matcher and provider feed a list model,
 * and the padded content closure draws them.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.frontend.ui.gotoPanel.GotoMatcher
import fleet.frontend.ui.gotoPanel.GotoPanelListViewOptions
import fleet.multiplatform.shims.AtomicRef
import noria.NoriaContext
import noria.scope
import noria.ui.components.FocusTargetScope
import noria.ui.components.list.defaultListState
import noria.ui.components.list.listModel
import noria.ui.core.boundary
import noria.ui.layout.OverlayHost
import noria.ui.withModifier

/**
 * All four constructor values are only read here and passed on to the nested closures.
 */
internal class GotoProviderWithLoadingListResultContentClosure2<T>(
    private val result: GotoProviderWithLoadingListResult<T>,
    private val provider: GotoProviderWithLoadingList<T>,
    private val confirmed: AtomicRef<Boolean>,
    private val focusScope: FocusTargetScope,
) : (NoriaContext) -> Unit {
    override fun invoke(noriaContext: NoriaContext) {
        noriaContext.boundary {
            // The matcher's only use is building the items, so filtering follows result.query.
            val matcher = GotoMatcher(result.query)
            OverlayHost(GotoProviderWithLoadingListOverlayHostKey) {
                // the list state is keyed by the query, so it resets whenever the query changes
                val itemsState = scope(result.query) { defaultListState() }
                val items = buildItemList(result, matcher, provider)
                val listModel = listModel(
                    items,
                    itemsState,
                    GotoPanelListViewOptions,
                    onAction = GotoProviderWithLoadingListResultContentListModelClosure2x1x1x1(confirmed, provider),
                )
                // The content closure receives the same items and list model built above, under an
                // 8 dp bottom padding.
                withModifier(
                    Modifier.padding(bottom = 8.dp),
                    GotoProviderWithLoadingListResultContentClosure2x1x1x1(items, focusScope, listModel, provider),
                )
            }
        }
    }
}
