// Stand-in for the host's regions.
package fleet.dock.connectors.region

data class Region(val externalId: String, val displayName: String)

object Regions {
  val europe = Region("europe", "Europe")
  val northAmerica = Region("north-america", "North America")
  val asiaPacific = Region("asia-pacific", "Asia Pacific")
  val china = Region("china", "China")
  val all = listOf(europe, northAmerica, asiaPacific, china)

  fun fromExternalId(id: String): Region = all.firstOrNull { it.externalId == id } ?: europe
}

/** The stand-in serves every region from the address it is given. */
suspend fun requireRegionUrlMapper(): (String) -> String = { it }
