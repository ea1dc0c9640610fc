/*
 * Declares a stateless singleton that serves as an OverlayHostKey identity.
 */
package fleet.frontend.debug

import noria.ui.layout.OverlayHostKey

internal object GotoProviderWithLoadingListOverlayHostKey : OverlayHostKey
