/*
 * Another empty singleton object, told apart from the others only by type.
 */
package fleet.frontend.debug

internal object GotoDebugSeparatorHeightKey
