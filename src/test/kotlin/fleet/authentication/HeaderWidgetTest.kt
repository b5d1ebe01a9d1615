/*
 * Tests the header's account widget by driving a host window as a user would. Each test starts a
 * host with the sample account ada and clicks controls found by the text of their line in the dump
 * that show gives. The tests then check that dump, the authentication status, and the navigations
 * and actions the clicks record. The popup test adds license plaque renderers and a widget item
 * extension through change on the host before opening the popup. It expects them after the user's
 * name and email and before the built-in items.
 */
package fleet.authentication

import fleet.compose.theme.components.UiText
import fleet.frontend.navigation.Navigation
import fleet.frontend.navigation.SettingsNavigationTarget
import fleet.frontend.settings.SettingsGroups
import fleet.common.settings.SettingsLocation
import fleet.kernel.change
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import noria.NoriaContext
import noria.model.ActionId
import noria.model.Actions
import noria.model.FleetActionIds

class HeaderWidgetTest {
  @Test
  fun `signed out, Log In in the advice closes it and signs in`() {
    startHost(account = ada).use { host ->
      host.clickOn("Log In…")
      // awaitShown hands back the very dump in which the Settings button first appeared, so the
      // check below proves the advice was already gone once sign-in finished.
      val window = host.awaitShown("button [settings] Settings")
      assertTrue("Log in to JetBrains Account" !in window)
    }
  }

  @Test
  fun `the profile popup shows the user, the plaques, the extension items and the settings items`() {
    startHost(account = ada).use { host ->
      host.signIn()
      host.onHost {
        change {
          // Created b first, yet the expected popup lists plaque a first, so the popup is checked
          // to order plaques by key rather than by creation.
          for (key in listOf("b", "a")) new(FleetLicensePlaqueRenderer) {
            it[FleetLicensePlaqueRenderer.KeyAttr] = key
            it[FleetLicensePlaqueRenderer.RendererAttr] = object : LicensePlaque {
              override fun NoriaContext.render() = UiText("plaque $key")
            }
          }
          new(AuthenticationWidgetItemExtensionEntity) {
            it[AuthenticationWidgetItemExtensionEntity.NameAttr] = "AI Assistant"
            it[AuthenticationWidgetItemExtensionEntity.TriggerAttr] = ActionId("open-ai-assistant")
          }
        }
      }
      host.clickOn("Settings")
      // Keeps the lines after the popup header and strips each up to "] ", so "  [7] item Keymap"
      // becomes "item Keymap"; a line without "] " stays whole.
      val popup = host.show().substringAfter("popup:\n").lines().map { it.trim().substringAfter("] ") }
      assertEquals(listOf("Ada Lovelace", "(dimmed) ada@example.org", "plaque a", "plaque b", "item AI Assistant", "item Settings",
                          "item Keymap", "item Theme", "item Plugins", "item Toolchains", "item Log Out"), popup.take(11))
      // Settings goes last, and each click is followed by reopening the popup through the header
      // button. Only Toolchains navigates; the other items perform actions, checked below in the
      // order clicked.
      for (item in listOf("AI Assistant", "Keymap", "Theme", "Plugins", "Toolchains", "Settings")) {
        host.clickOn("item $item")
        host.clickOn("button [settings] Settings")
      }
      await("the toolchains settings") { Navigation.recorded.isNotEmpty() }
      assertEquals(SettingsNavigationTarget.LocationAndGroup(SettingsGroups.TOOLCHAINS, SettingsLocation.PROJECT), Navigation.recorded.single().second)
      assertEquals<Any>(listOf(ActionId("open-ai-assistant"), FleetActionIds.ShowGotoKeymapPanel.id, FleetActionIds.ShowGotoThemePanel.id,
                          FleetActionIds.Plugins.id, FleetActionIds.OpenSettings.id), Actions.performed)
      assertTrue(host.show().contains("== settings (local) =="))
    }
  }

  @Test
  fun `Log Out asks first - Cancel keeps the user, Log Out signs out`() {
    startHost(account = ada).use { host ->
      host.signIn()
      for (answer in listOf("Cancel", "Log Out")) {
        host.clickOn("button [settings] Settings")
        host.clickOn("item Log Out")
        host.awaitShown("Are you sure you want to log out?")
        host.clickOn("button $answer")
        // Waits for the alert to go, so the next pass clicks the header button and not the old
        // alert.
        await("the alert closing") { "Confirm Logout" !in host.show() }
        if (answer == "Cancel") assertIs<JbaAuthenticationStatus.Authenticated>(host.status())
      }
      await("signing out") { host.status() == JbaAuthenticationStatus.SignedOut }
    }
  }
}
