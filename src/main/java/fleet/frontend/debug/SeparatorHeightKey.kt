/*
 * An empty singleton object whose only visible use is its identity.
 */
package fleet.frontend.debug

internal object SeparatorHeightKey
