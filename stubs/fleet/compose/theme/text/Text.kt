// Stand-in for the host IDE: text styles of the theme. Inert.
package fleet.compose.theme.text

data class TextSpec(val name: String)

enum class NoriaParagraphStyle { multiline }
