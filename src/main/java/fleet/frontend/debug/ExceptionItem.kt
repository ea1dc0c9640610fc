/*
 * Immutable value holding display data for one exception entry, tied to the debugger that owns it;
 * the package and icon may be absent.
 */
package fleet.frontend.debug

import fleet.compose.theme.ThemeKey
import fleet.protocol.debug.DebuggerId

internal data class ExceptionItem(val name: String,
                                  val packageName: String?,
                                  val fqName: String,
                                  val debuggerId: DebuggerId,
                                  val icon: ThemeKey<String>?)
