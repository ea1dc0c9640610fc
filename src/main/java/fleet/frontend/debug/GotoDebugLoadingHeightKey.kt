/*
 * A member-less singleton whose single instance is its only content.
 */
package fleet.frontend.debug

internal object GotoDebugLoadingHeightKey
