package fleet.frontend.debug

// An address typed as "host:port" or a bare "port"; a part is null when the input is malformed
data class HostPort(val host: String?, val port: Int?)
