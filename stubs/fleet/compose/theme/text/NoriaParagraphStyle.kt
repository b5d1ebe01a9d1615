// Stand-in for the host's themed UI components: paragraph styles.
package fleet.compose.theme.text

enum class NoriaParagraphStyle { singleLine, multiline }
