/*
 * Keeps fixed add-server content as composable lambdas in one object: a back-arrow icon, two
 * row-scoped labels and five field labels or hints. None takes parameters or reads state, so each
 * always renders the same thing and one stored instance can be reused by every caller.
 */
package com.galdarel.app.ui.servers

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack

internal object `ComposableSingletons$AddServerFlowKt` {
  internal var lambda_1: @Composable () -> Unit =
      {
        Icon(imageVector = Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Back")
      }

  /**
   * The RowScope receiver, shared with lambda_3, means this lambda can run only inside a
   * row-scoped slot, where RowScope modifiers such as weight are open to it.
   */
  internal var lambda_2: @Composable RowScope.() -> Unit =
      {
        Text(text = "Copy")
      }

  internal var lambda_3: @Composable RowScope.() -> Unit =
      {
        Text(text = "Share")
      }

  internal var lambda_4: @Composable () -> Unit = {
    Text(text = "Server name")
  }

  internal var lambda_5: @Composable () -> Unit = {
    Text(text = "The host name you use with ssh, such as sandbox")
  }

  internal var lambda_6: @Composable () -> Unit = {
    Text(text = "Login user")
  }

  internal var lambda_7: @Composable () -> Unit = {
    Text(text = "Server host key")
  }

  internal var lambda_8: @Composable () -> Unit = {
    Text(text = "The ssh-ed25519 line from /etc/ssh/ssh_host_ed25519_key.pub on the server")
  }
}
