/*
 * Maps a text fragment to its text as a reusable function object.
 */
package fleet.frontend.debug

import fleet.protocol.debug.TextFragment

internal object DebugViewDebugValueCellRendererClosure2x1x1x1 : (TextFragment) -> CharSequence {
  override fun invoke(textFragment: TextFragment): CharSequence {
    return textFragment.text
  }
}
