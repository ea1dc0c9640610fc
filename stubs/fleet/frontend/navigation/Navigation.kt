// Stand-in for the host IDE: views and navigation.
package fleet.frontend.navigation

import com.jetbrains.rhizomedb.*
import androidx.compose.runtime.ProvidableCompositionLocal
import fleet.api.FileAddress
import fleet.api.SourcePosition
import fleet.compose.theme.ThemeKey
import fleet.frontend.LocalPluginScope
import fleet.frontend.layout.*
import fleet.frontend.ui.layout.window.localWindowEntity
import fleet.host.*
import fleet.host.ui.ui
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.navigation.common.api.ViewLocation
import fleet.navigation.common.api.ViewTypeId
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.builtins.serializer
import noria.NoriaContext
import noria.model.DataKey
import noria.model.UniqueDataKey
import java.util.concurrent.atomic.AtomicLong

data class ViewTypeEntity(override val eid: Int) : Entity {
  val viewTypeId: String by idAttr

  companion object : EntityType<ViewTypeEntity>(ViewTypeEntity::class, ::ViewTypeEntity) {
    val idAttr = requiredValue("id", String.serializer(), Indexing.UNIQUE)

    fun byId(id: ViewTypeId<*>): ViewTypeEntity? = entity(idAttr, id.id)
  }
}

data class ViewEntity<L>(override val eid: Int) : Entity {
  val viewType: ViewTypeEntity by viewTypeAttr
  val userEntity: Entity? by userEntityAttr
  val windowEntity: WindowEntity? by windowAttr
  val focusStamp: Long by focusStampAttr

  companion object : EntityType<ViewEntity<*>>(ViewEntity::class, { ViewEntity<Any?>(it) }) {
    val viewTypeAttr = requiredRef<ViewTypeEntity>("viewType")
    val userEntityAttr = optionalRef<Entity>("userEntity", RefFlags.CASCADE_DELETE)
    val windowAttr = optionalRef<WindowEntity>("window")
    val focusStampAttr = requiredValue("focusStamp", Long.serializer())

    operator fun get(renderScope: NoriaContext): ViewEntity<*> =
      renderScope.getCurrent(LocalViewEntity) ?: error("not rendering a view")
  }
}

val LocalViewEntity: ProvidableCompositionLocal<ViewEntity<*>?> = ProvidableCompositionLocal { null }

sealed class RenderLocation {
  data class Tab(val windowPanel: WindowPanel) : RenderLocation()
}

class RenderOptions(val location: RenderLocation)

/** [userEntityType]: the user entity the host makes when the factory made none. */
class Renderer(val userEntityType: EntityType<*>?, val render: NoriaContext.(RenderOptions) -> Unit)

class ViewHandle<L> internal constructor(private val view: ViewEntity<L>) {
  fun get(): ViewEntity<L> = view
}

class ViewBuilder<L> internal constructor(val view: ViewEntity<L>) {
  var sharedLayoutId: SharedLayoutId? = null

  /** When the factory does not set it, the first entity it creates is taken. */
  var userEntity: Entity? = null

  internal var navigationHandler: (suspend (L) -> Unit)? = null

  @JvmName("setSharedLayoutIdFn")
  fun setSharedLayoutId(id: SharedLayoutId) {
    sharedLayoutId = id
  }

  fun navigationSupport(handler: suspend (L) -> Unit) {
    navigationHandler = handler
  }

  fun Renderer(render: NoriaContext.(RenderOptions) -> Unit): Renderer = fleet.frontend.navigation.Renderer(null, render)
}

fun ViewBuilder<*>.setupToolClosingPolicy() {}

class ViewContributionScope internal constructor(private val ctx: NoriaContext, val location: RenderLocation) {
  fun renderMemoized(body: NoriaContext.() -> Unit) = ctx.body()
}

class ViewContributionsBuilder internal constructor() {
  internal val views = ArrayList<ViewContributionScope.() -> Unit>()

  fun view(body: ViewContributionScope.() -> Unit) {
    views.add(body)
  }
}

class ViewTypeBuilder<L> internal constructor(val id: ViewTypeId<L>, private val serializer: KSerializer<L>) {
  var displayName: String = id.id
  var icon: ThemeKey<String>? = null
  var defaultPosition: ToolPosition = ToolPosition.BottomPanel
  internal var defaultLocationFn: (() -> L)? = null
  internal var openFn: ((ViewBuilder<L>, ViewHandle<L>) -> Renderer)? = null
  internal val contributions = ViewContributionsBuilder()

  fun defaultLocation(f: () -> L) {
    defaultLocationFn = f
  }

  fun defaultLocation(): L? =
    defaultLocationFn?.invoke() ?: runCatching { Json.decodeFromString(serializer, "{}") }.getOrNull()

  fun Open(factory: (ViewBuilder<L>, ViewHandle<L>) -> Renderer) {
    openFn = factory
  }

  inline fun <reified E : Entity> render(noinline body: NoriaContext.(E) -> Unit): Renderer = renderUser(E::class.java, body)

  @PublishedApi
  internal fun <E : Entity> renderUser(type: Class<E>, body: NoriaContext.(E) -> Unit): Renderer {
    val entityType = runCatching { type.getField("Companion").get(null) as? EntityType<*> }.getOrNull()
    return Renderer(entityType) { _ ->
      val user = ViewEntity[this].userEntity
      if (type.isInstance(user)) body(type.cast(user))
    }
  }

  fun contributions(body: ViewContributionsBuilder.() -> Unit) {
    contributions.body()
  }
}

class RegisteredViewType(val builder: ViewTypeBuilder<*>, val scope: PluginScope, val entity: ViewTypeEntity)

class ViewSurface internal constructor(val view: ViewEntity<*>, val type: RegisteredViewType, val renderer: Renderer)
  : Surface("view ${type.builder.id.id}") {
  override val isOpen: Boolean get() = view.exists()

  override val locals: Map<ProvidableCompositionLocal<*>, Any?>
    get() = mapOf(LocalPluginScope to type.scope, localWindowEntity to view.windowEntity, LocalViewEntity to view)

  override fun NoriaContext.content() {
    ui.child("view", type.builder.displayName) {
      renderer.render(this, RenderOptions(RenderLocation.Tab(Views.panelOf(view))))
    }
  }
}

/** [line] is 0-based. */
data class FileNavigation(val file: FileAddress, val line: Int?, val column: Int?, val offset: Long?, val opts: ShowOpts)

object Views {
  val types: MutableMap<String, RegisteredViewType> by perHost { LinkedHashMap() }
  val surfaces: MutableMap<Int, ViewSurface> by perHost { HashMap() }
  internal val renderers: MutableMap<Int, Renderer> by perHost { HashMap() }
  internal val navigationHandlers: MutableMap<Int, suspend (Any?) -> Unit> by perHost { HashMap() }
  private val focusCounter by perHost { AtomicLong() }

  val fileNavigations: MutableList<FileNavigation> by perHost { ArrayList() }

  var fileOpener: (suspend (FileNavigation) -> Unit)? by fleet.host.perHostVar { null }

  fun panelOf(view: ViewEntity<*>): WindowPanel =
    when (types[view.viewType.viewTypeId]?.builder?.defaultPosition) {
      ToolPosition.LeftPanel -> WindowPanel.Left
      ToolPosition.RightPanel -> WindowPanel.Right
      else -> WindowPanel.Bottom
    }

  fun lastFocused(typeId: ViewTypeId<*>): ViewEntity<*>? =
    ViewTypeEntity.byId(typeId)?.let { ViewEntity.viewTypeAttr.entities(it) }?.maxByOrNull { it.focusStamp }

  fun focus(scope: ChangeScope, view: ViewEntity<*>) {
    scope.set(view, ViewEntity.focusStampAttr, focusCounter.incrementAndGet())
  }

  fun showSurface(view: ViewEntity<*>) {
    val shown = surfaces[view.eid]
    if (shown != null && shown in Host.surfaces) return
    val type = types[view.viewType.viewTypeId] ?: return
    val renderer = renderers[view.eid] ?: return
    surfaces[view.eid] = ViewSurface(view, type, renderer).also { Host.open(it) }
  }

  internal fun register(scope: ContributionScope, builder: ViewTypeBuilder<*>) {
    val entity = ViewTypeEntity.byId(builder.id) ?: scope.new(ViewTypeEntity) { it[ViewTypeEntity.idAttr] = builder.id.id }
    types[builder.id.id] = RegisteredViewType(builder, scope.contributorScope, entity)
  }

  @Suppress("UNCHECKED_CAST")
  internal fun <L> open(scope: ChangeScope, type: RegisteredViewType, window: WindowEntity?): ViewEntity<L> {
    val view = scope.new(ViewEntity) {
      it[ViewEntity.viewTypeAttr] = type.entity
      it[ViewEntity.windowAttr] = window
      it[ViewEntity.focusStampAttr] = focusCounter.incrementAndGet()
    } as ViewEntity<L>
    val builder = type.builder as ViewTypeBuilder<L>
    val factory = builder.openFn
    val renderer = if (factory != null) {
      val viewBuilder = ViewBuilder(view)
      val renderer = factory(viewBuilder, ViewHandle(view))
      val user = viewBuilder.userEntity
                 ?: generateSequence(view.eid + 1) { it + 1 }.map { Db.entityByEid(it) }.takeWhile { it != null }.firstOrNull()
                 ?: renderer.userEntityType?.let { scope.new(it as EntityType<Entity>) }
      scope.set(view, ViewEntity.userEntityAttr, user)
      viewBuilder.navigationHandler?.let { navigationHandlers[view.eid] = it as suspend (Any?) -> Unit }
      renderer
    }
    else {
      Renderer(null) { opts -> builder.contributions.views.forEach { ViewContributionScope(this, opts.location).it() } }
    }
    renderers[view.eid] = renderer
    return view
  }
}

fun <L> ContributionScope.viewType(id: ViewTypeId<L>, serializer: KSerializer<L>, builder: ViewTypeBuilder<L>.() -> Unit) {
  val typeBuilder = ViewTypeBuilder(id, serializer).apply(builder)
  Views.register(this, typeBuilder)
  record("viewType", id)
}

@Suppress("UNCHECKED_CAST")
suspend fun <L> navigate(typeId: ViewTypeId<L>, location: L, opts: ShowOpts = ShowOpts()): ViewEntity<L>? {
  val type = Views.types[typeId.id] ?: run {
    HostRuntime.log.add("WARN no view type '${typeId.id}'")
    return null
  }
  val window = opts.targetWindowOrNull ?: lastFocusedWindow()
  val existing = opts.request?.takeIf { it.exists() && it.viewType == type.entity }
                 ?: ViewEntity.viewTypeAttr.entities(type.entity).firstOrNull { it.windowEntity == window }
  val view = change {
    if (existing != null) {
      Views.focus(this, existing)
      existing
    }
    else Views.open<L>(this, type, window)
  } as ViewEntity<L>
  Views.showSurface(view)
  if (location != null) Views.navigationHandlers[view.eid]?.let { handler -> logged { handler(location) } }
  return view
}

@Suppress("UNCHECKED_CAST")
suspend fun navigate(location: ViewLocation<*>, showOpts: ShowOpts = ShowOpts()): ViewEntity<*>? {
  val fileLocation = location.viewLocation as? FileViewLocation
  if (location.viewId == fileViewId && fileLocation != null) {
    val caret = fileLocation.caretPositions.firstOrNull() as? NavigationCaretPosition.LineColumn
    openFile(FileNavigation(fileLocation.navigationLocation.fileAddress, caret?.lineNum, caret?.column, null, showOpts))
    return null
  }
  return navigate(location.viewId as ViewTypeId<Any?>, location.viewLocation, showOpts)
}

@JvmName("navigateToPosition")
suspend fun navigate(location: SourcePosition, showOpts: ShowOpts = ShowOpts()) = location.navigate(showOpts)

suspend fun SourcePosition.navigate(showOpts: ShowOpts = ShowOpts()) {
  val file = file ?: return
  openFile(FileNavigation(file, line, column, offset.takeIf { it >= 0 }, showOpts))
}

private suspend fun openFile(navigation: FileNavigation) {
  Views.fileNavigations.add(navigation)
  Views.fileOpener?.invoke(navigation)
}

data class NavigationLocation(val fileAddress: FileAddress)

fun FileAddress.navigationLocation(): NavigationLocation = NavigationLocation(this)

@JvmName("navigationLocationOf")
fun navigationLocation(file: FileAddress): NavigationLocation = NavigationLocation(file)

sealed class NavigationCaretPosition {
  data class LineColumn(val lineNum: Int, val column: Int = 0) : NavigationCaretPosition()
}

data class FileViewLocation(val navigationLocation: NavigationLocation,
                            val caretPositions: List<NavigationCaretPosition> = emptyList())

val fileViewId: ViewTypeId<FileViewLocation> = ViewTypeId("file")

class NavigationData(val viewLocation: ViewLocation<*>)

fun navigationData(viewLocation: ViewLocation<*>): NavigationData = NavigationData(viewLocation)

object NavigationDataKeys {
  val navigationData: DataKey<NavigationData> = UniqueDataKey("navigationData")
}
