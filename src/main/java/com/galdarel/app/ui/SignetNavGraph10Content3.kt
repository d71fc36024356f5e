package com.galdarel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galdarel.app.ui.keychain.KeysScreen
import com.galdarel.app.ui.keychain.KeychainViewModel

internal class SignetNavGraph10Content3(
    private val activity: FragmentActivity,
    private val keychainVm: KeychainViewModel,
    private val navController: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
  override fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
    composer: Composer,
    changed: Int
  ) {
    val impl = composer as ComposerImpl
    // Each remembered callback sits in its own replace group. Every start must be matched by
    // end(false) before the next group opens.
    impl.startReplaceGroup(-1471785032)
    val controllerChanged = impl.changedInstance(navController)
    var onKeyClick = impl.rememberedValue()
    val policy = Composer.Empty
    // The callback is reused across recompositions unless navController changes identity. The
    // Empty check covers the first pass.
    if (controllerChanged || onKeyClick === policy) {
      onKeyClick = { keyId: String ->
        navController.navigate(NavRoutes.key(keyId))
      }

      impl.updateRememberedValue(onKeyClick)
    }

    impl.end(false)
    impl.startReplaceGroup(-1471782436)
    val controllerChanged1 = impl.changedInstance(navController)
    var onAddServer = impl.rememberedValue()
    if (controllerChanged1 || onAddServer === policy) {
      onAddServer = {
        navController.navigate(NavRoutes.addServer())
      }

      impl.updateRememberedValue(onAddServer)
    }

    impl.end(false)
    // The trailing 16 marks the fifth argument, passed as null, as defaulted.
    KeysScreen(activity, keychainVm, onKeyClick as (String) -> Unit, onAddServer as () -> Unit,
        null, impl, 0, 16)
  }
}
