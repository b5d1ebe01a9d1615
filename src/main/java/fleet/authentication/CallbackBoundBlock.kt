/*
 * Binds a credentials callback to a block, giving a change function that calls the block with each
 * change scope and that callback.
 */
package fleet.authentication

import com.jetbrains.rhizomedb.ChangeScope

internal class CallbackBoundBlock(private val block: (ChangeScope, CredentialsCallback) -> Unit,
                                  private val passwordCallback: CredentialsCallbackWithEntry
) : (ChangeScope) -> Unit {
  override fun invoke(change: ChangeScope) {
    block(change, passwordCallback)
  }
}
