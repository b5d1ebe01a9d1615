package fleet.authentication

/**
 * Regions of one group share accounts; moving to another group needs a new login.
 */
internal enum class RegionGroup { CHINA, GLOBAL }
