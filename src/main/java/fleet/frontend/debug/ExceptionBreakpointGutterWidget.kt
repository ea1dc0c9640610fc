package fleet.frontend.debug

import andel.lines.GutterWidget

// The gutter marker shown at the active frame when the program stopped on an exception breakpoint
internal object ExceptionBreakpointGutterWidget : GutterWidget
