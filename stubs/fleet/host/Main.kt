// Stand-in for the host IDE: its start. It creates the host and the debugger backend on a debuggee file, loads the
// debugger plug-in as the IDE would, plays the debuggee's language plug-in, and then reads the user's commands from
// standard input, one a line, printing what the user would see.
package fleet.host

import fleet.frontend.debug.AttachToProcessActionEntity
import fleet.frontend.debug.AttachToProcessGotoItem
import fleet.frontend.debug.AttachToProcessGotoProvider
import fleet.frontend.debug.DebugPlugin
import fleet.frontend.debug.ExceptionBreakpointFactoryEntity
import fleet.frontend.debug.ExceptionBreakpointRenderer
import fleet.frontend.debug.attachToProcessProvider
import fleet.frontend.debug.breakpointRenderer
import fleet.frontend.debug.v2.debugBackendTaskModifier
import fleet.frontend.ui.gotoPanel.GotoMatcher
import fleet.host.backend.DebugBackend
import fleet.host.editor.Editors
import fleet.host.frontend.Frontend
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.loadPlugin
import fleet.protocol.debug.DebuggerId
import fleet.protocol.debug.EXCEPTION_BREAKPOINT_TYPE
import fleet.protocol.debug.ExceptionBreakpoint
import fleet.protocol.debug.ProcessAttachInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import noria.model.ActionContext
import java.nio.file.Path
import kotlin.io.path.Path

/** What the debuggee's language plug-in contributes: its debuggable task type, exception breakpoints and attach. */
class DebuggeeLanguagePlugin : Plugin<Unit> {
  override val key: Plugin.Key<Unit> = DebuggeeLanguagePlugin

  override fun ContributionScope.load(pluginScope: PluginScope) {
    val debuggerId = DebugBackend.debuggerId
    debugBackendTaskModifier(DebugBackend.taskType, debuggerId)
    new(ExceptionBreakpointFactoryEntity) {
      it[ExceptionBreakpointFactoryEntity.DebuggerIdAttr] = debuggerId
      it[ExceptionBreakpointFactoryEntity.FactoryAttr] = { pattern -> ExceptionBreakpoint(pattern) }
    }
    breakpointRenderer(EXCEPTION_BREAKPOINT_TYPE) {
      object : ExceptionBreakpointRenderer() {
        override val groupTitle: String = "Exception Breakpoints"
      }
    }
    attachToProcessProvider(object : AttachToProcessGotoProvider {
      override val debuggerId: DebuggerId = debuggerId
      override val name: String = "Local processes"

      override fun provideSearch(query: String, matcher: GotoMatcher): Flow<List<AttachToProcessGotoItem.ProcessItem>> =
        flowOf(DebugBackend.processes().filter { matcher.matches(it.title) }.map {
          AttachToProcessGotoItem.ProcessItem(it.debuggerId, ProcessAttachInfo(it.title, it.pid))
        })

      override fun attach(actionContext: ActionContext, info: ProcessAttachInfo): Result<Any> =
        runCatching { DebugBackend.attach(info.pid ?: error("no process id for ${info.title}")) }
    })
    new(AttachToProcessActionEntity) {
      it[AttachToProcessActionEntity.FactoryAttr] = {
        AttachToProcessGotoItem.Action(debuggerId.id) { _, host, port ->
          val process = DebugBackend.processes().firstOrNull { host == "localhost" && it.port == port }
                        ?: error("No debuggee listens on $host:$port")
          DebugBackend.attach(process.pid)
        }
      }
    }
  }

  companion object : Plugin.Key<Unit>
}

/** Starts a fresh host with the backend on [debuggee], the debugger plug-in and the debuggee's language plug-in. */
fun startHost(debuggee: Path) {
  HostRuntime.reset()
  Editors.install()
  DebugBackend.start(debuggee)
  loadPlugin(DebugPlugin())
  loadPlugin(DebuggeeLanguagePlugin())
  Host.settle()
}

/** Runs one user command and answers what the user sees (null for `quit`). */
fun runCommand(line: String): String? {
  val words = line.trim().split(Regex("\\s+"), limit = 2)
  val arg = words.getOrElse(1) { "" }
  val logged = HostRuntime.log.size
  val answer: String = when (words[0]) {
    "", "#" -> return ""
    "quit" -> return null
    "open", "caret", "select", "gutter", "hover" -> if (Editors.command(line)) "" else "error: cannot run '$line'"
    "run" -> {
      DebugBackend.runTask(if (arg == "debug") setOf("debug") else emptySet())
      ""
    }
    "action" -> Frontend.performAction(arg).toString()
    "view" -> Frontend.openView(arg)?.let { Frontend.print(listOf(it)) } ?: "error: no view type '$arg'"
    "show" -> {
      Frontend.settle()
      Frontend.print()
    }
    "click", "expand" -> if (Frontend.perform(words[0], arg)) "" else "error: nothing to ${words[0]} shows '$arg'"
    "focus" -> if (Frontend.focus(arg) != null) "" else "error: nothing shows '$arg'"
    "type" -> if (Frontend.type(arg) || Editors.hasFocus && run { Editors.type(arg); true }) ""
              else "error: nothing takes typed text"
    "enter" -> if (Frontend.enter()) "" else "error: nothing takes Enter"
    "clipboard" -> Frontend.clipboard ?: "(the clipboard is empty)"
    else -> "error: unknown command '${words[0]}'"
  }
  Frontend.settle()
  val errors = HostRuntime.log.drop(logged).joinToString("") { "! $it\n" }
  return errors + answer
}

fun main(args: Array<String>) {
  val debuggee = args.firstOrNull() ?: run {
    System.err.println("usage: Main DEBUGGEE.json < commands")
    return
  }
  startHost(Path(debuggee))
  for (line in generateSequence(::readLine)) {
    println("> $line")
    val answer = try {
      runCommand(line) ?: break
    }
    catch (e: Exception) {
      "error: ${e.message}"
    }
    if (answer.isNotEmpty()) println(answer.trimEnd())
  }
}
