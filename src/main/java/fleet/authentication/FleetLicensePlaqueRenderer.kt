/*
 * Declares a database entity that pairs a unique string key with a LicensePlaque renderer, so each
 * renderer can be found by its key.
 */
package fleet.authentication

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing

import kotlinx.serialization.builtins.serializer

data class FleetLicensePlaqueRenderer(override val eid: EID) : Entity {

  val key: String by KeyAttr
  val renderer: LicensePlaque by RendererAttr

  companion object : EntityType<FleetLicensePlaqueRenderer>(FleetLicensePlaqueRenderer::class, ::FleetLicensePlaqueRenderer) {
    /**
     * With UNIQUE indexing, at most one entity can carry a given key.
     */
    val KeyAttr = requiredValue("key", String.serializer(), Indexing.UNIQUE)
    /**
     * Unlike KeyAttr, this attribute takes no serializer because it is transient.
     */
    val RendererAttr = requiredTransient<LicensePlaque>("renderer")
  }
}
