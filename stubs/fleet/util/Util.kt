// Stand-in for the host's small utilities.
package fleet.util

fun decodeToStringUtf8(bytes: ByteArray) = bytes.decodeToString()

fun String.encodeToByteArrayUtf8() = encodeToByteArray()

object EnumSet {
  inline fun <reified E : Enum<E>> noneOf(): Set<E> = java.util.EnumSet.noneOf(E::class.java)
}
