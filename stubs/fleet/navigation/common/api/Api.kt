// Stand-in for the host IDE: the ids of view types and the locations views are navigated to.
package fleet.navigation.common.api

data class ViewTypeId<T>(val id: String) {
  override fun toString(): String = id
}

data class ViewLocation<T>(val viewId: ViewTypeId<T>, val viewLocation: T)
