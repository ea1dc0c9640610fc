package fleet.frontend.debug

/**
 * An object with no members, so only its identity sets it apart.
 */
internal object DefaultDebugHeightKey
