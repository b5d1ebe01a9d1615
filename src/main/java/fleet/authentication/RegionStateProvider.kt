/*
 * Supplies the region fixed at construction each time it is invoked.
 */
package fleet.authentication

import fleet.dock.connectors.region.Region

internal class RegionStateProvider(private val regionState: Region) : () -> Region {
  override fun invoke(): Region = regionState
}
