// Stand-in for the host's licence client: it always refuses (no licences, no trial, no agreement).
package fleet.common.license

import kotlin.coroutines.CoroutineContext

enum class FleetLicenseKind(val productCode: String) { Fleet("FL"), JetBrainsAiPro("AIP") }

data class LicensedProduct(val code: String)

data class ProductLicense(val product: LicensedProduct, val metadata: String, val hash: String, val licenseeName: String)

enum class TrialRejectionReason { NotEligible }

sealed class LicenseError(val message: String) {
  class TrialRejected(val reason: TrialRejectionReason) : LicenseError("trial rejected: $reason")
  class Refused(message: String) : LicenseError(message)

  fun asThrowable() = IllegalStateException(message)

  override fun toString() = message
}

sealed interface LicenseResult {
  data class License(val licenses: Set<ProductLicense>) : LicenseResult
  data class Error(val error: LicenseError) : LicenseResult
}

sealed interface LicensesResult {
  val request: String

  data class Licenses(override val request: String, val licenses: List<LicenseResult>) : LicensesResult
  data class Error(override val request: String, val error: LicenseError) : LicensesResult
}

data class ObtainAgreementRequest(val productCode: String, val fileName: String, val existingVersion: String,
                                  val locale: String?, val userId: String, val consentOptions: String?)

sealed interface AgreementResult {
  data class Refused(val error: LicenseError) : AgreementResult
}

/** The licence server cannot be reached from here: every request is refused. */
object LicenseClient {
  private fun refused(what: String) = LicenseError.Refused("the licence server refused $what")

  suspend fun evictLicense(productCode: String, userId: String) {}
  suspend fun evictTrialLicense(productCode: String, userId: String) {}
  suspend fun obtainLicenses(productCode: String, userId: String): LicensesResult =
    LicensesResult.Error(productCode, refused("the licences of $productCode"))
  suspend fun obtainTrialLicense(productCode: String, userId: String): LicensesResult =
    LicensesResult.Error(productCode, LicenseError.TrialRejected(TrialRejectionReason.NotEligible))
  suspend fun obtainAgreement(request: ObtainAgreementRequest): AgreementResult =
    AgreementResult.Refused(refused("the agreement ${request.fileName}"))
}

fun getLicenseClient(context: CoroutineContext) = LicenseClient
