/*
 * Returns a KLogger bound to the AuthPrompt class whenever invoked.
 */
package fleet.authentication

import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers

internal object AuthPromptLoggerInitializer : () -> KLogger {
  override fun invoke(): KLogger = KLoggers.logger(AuthPrompt::class)
}
