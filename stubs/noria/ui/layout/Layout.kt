// Stand-in for the host IDE: noria's overlay host (where popups of a subtree are laid out). It just renders.
package noria.ui.layout

import noria.NoriaContext

interface OverlayHostKey

fun NoriaContext.OverlayHost(key: OverlayHostKey, content: NoriaContext.() -> Unit) = content()
