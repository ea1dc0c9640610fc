/*
 * Declares a singleton object with no members; only its identity matters.
 */
package fleet.frontend.debug

internal object GotoDebugHeaderHeightKey
