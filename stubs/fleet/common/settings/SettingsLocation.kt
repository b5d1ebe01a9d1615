// Stand-in for the host's settings: where a setting is kept.
package fleet.common.settings

enum class SettingsLocation { LOCAL, PROJECT }
