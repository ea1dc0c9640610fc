// Stand-in for the host IDE: fleet's cells, a value computed in a composable and handed to another.
package fleet.compose.runtime

import androidx.compose.runtime.State
import noria.NoriaContext

class Cell<T>(override val value: T) : State<T>

fun <T> NoriaContext.rememberCell(f: NoriaContext.() -> T): Cell<T> = Cell(f())

fun <T> NoriaContext.CellConsumer(cell: Cell<T>, content: NoriaContext.(State<T>) -> Unit) = content(cell)
