@file:JvmName("LicenseReportsKt")

package fleet.authentication

import fleet.common.fus.eventLogGroup
import fleet.dock.connectors.fus.FusApiKind
import fleet.kernel.plugins.ContributionScope

/**
 * Registers the licensing event group with the main FUS API, passing the property reference.
 */
fun ContributionScope.registerLicenseEvents() = eventLogGroup(LicenseReports::EventGroup, FusApiKind.Main)
