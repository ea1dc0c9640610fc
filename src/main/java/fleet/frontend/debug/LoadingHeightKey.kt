/*
 * Declares a stateless singleton object whose identity can act as a key.
 */
package fleet.frontend.debug

internal object LoadingHeightKey
