package fleet.authentication

import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers

/**
 * Created on first use and named after JbaUser, so log lines group under that class.
 */
private val logger: KLogger by lazy { KLoggers.logger(JbaUser::class) }
