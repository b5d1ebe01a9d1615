/*
 * Reports the user's Fleet license to a usage-statistics event group named licensing.
 * FieldsDescriptor defines the event schema. registerEvent ties that schema to the license event.
 * reportLicenses fills the event from the matching license. registerLicenseEvents hands the group
 * to eventLogGroup under FusApiKind.Main.
 */
package fleet.authentication

import com.jetbrains.fus.reporting.schema.EventFields
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.fus.reporting.schema.FieldListDescription
import fleet.common.fus.eventLogGroup
import fleet.common.license.FleetLicenseKind
import fleet.common.logVararg
import fleet.dock.connectors.fus.FieldValue
import fleet.dock.connectors.fus.FusApiKind
import fleet.dock.connectors.fus.registerEvent
import fleet.kernel.plugins.ContributionScope

object LicenseReports {
  internal val EventGroup = EventLogGroup(
    recorderId = "licensing",
    version = 1,
    eventGroupType = EventLogGroup.Type.STATE
  )

  object FieldsDescriptor : FieldListDescription() {
    enum class LicenseType { Evaluation, License }

    internal val LicenseValueField = EventFields.Enum("value", LicenseType::class.java)
    // Metadata values are checked against the license_metadata regexp rule.
    internal val MetadataField = EventFields.StringValidatedByRegexp("metadata", "license_metadata")
    internal val LoginHashField = EventFields.AnonymizedId("login_hash")
    internal val IsJBTeamField = EventFields.Boolean("is_jb_team")

    // Lists the schema fields for the license event, in declaration order.
    init {
      field(LicenseValueField)
      field(MetadataField)
      field(LoginHashField)
      field(IsJBTeamField)
    }
  }

  /**
   * Creates the license event in EventGroup, using FieldsDescriptor as its schema.
   */
  private val LicensingEvent = EventGroup.registerEvent(
    eventId = "license",
    dataScheme = { FieldsDescriptor })

  fun reportLicenses(user: JbaUser) {
    // Only the first license whose product code matches Fleet's is used. If the user has none,
    // nothing is logged.
    val fleet = user.licenses.find { it.product.code == FleetLicenseKind.Fleet.productCode }
    if (fleet != null) {
      // The team flag is a case-sensitive substring check on the licensee name.
      LicensingEvent.logVararg(
        FieldValue(FieldsDescriptor.MetadataField, fleet.metadata),
        FieldValue(FieldsDescriptor.LoginHashField, fleet.hash),
        FieldValue(FieldsDescriptor.IsJBTeamField, fleet.licenseeName.contains("JetBrains Team"))
      )
    }
  }
}

fun ContributionScope.registerLicenseEvents() = eventLogGroup(LicenseReports::EventGroup, FusApiKind.Main)
