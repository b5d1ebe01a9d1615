// Stand-in for the host's preferences: properties are Java system properties.
package fleet.preferences

fun fleetProperty(name: String, default: String? = null): String? = System.getProperty(name, default)
