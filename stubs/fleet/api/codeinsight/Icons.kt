// Stand-in for the host IDE: fleet.api.codeinsight, icons sent by backends.
package fleet.api.codeinsight

sealed class ProtocolIcon {
  data class Id(val id: String) : ProtocolIcon()
}

object DebugProtocolIcons {
  val watch: ProtocolIcon = ProtocolIcon.Id("debugger/watch")
  val variable: ProtocolIcon = ProtocolIcon.Id("debugger/variable")
  val field: ProtocolIcon = ProtocolIcon.Id("debugger/field")
  val process: ProtocolIcon = ProtocolIcon.Id("debugger/process")
}
