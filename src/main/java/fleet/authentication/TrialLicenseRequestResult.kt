/*
 * Represents the outcome of a trial license request: either granted licenses, or an error that is
 * a trial rejection or another license failure.
 */
package fleet.authentication

import fleet.common.license.LicenseError
import fleet.common.license.ProductLicense
import fleet.common.license.TrialRejectionReason

sealed interface TrialLicenseRequestResult {
  data class Licenses(val licenses: Set<ProductLicense>) : TrialLicenseRequestResult

  /**
   * Being sealed, a when over Error must handle exactly TrialRejected and Other.
   */
  sealed interface Error : TrialLicenseRequestResult {
    data class TrialRejected(val reason: TrialRejectionReason) : Error
    data class Other(val error: LicenseError) : Error
  }
}
