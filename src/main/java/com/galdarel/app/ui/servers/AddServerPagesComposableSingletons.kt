/*
 * Keeps fixed labels and hints for the add-server pages as composable lambdas, plus a back-arrow
 * icon whose content description gives accessibility services a spoken name. None takes parameters
 * or reads state, so each always renders identical output and one instance serves every use.
 */
package com.galdarel.app.ui.servers

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack

internal object `ComposableSingletons$AddServerPagesKt` {
  internal var lambda_1: @Composable () -> Unit =
      {
        Icon(imageVector = Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Back")
      }

  internal var lambda_2: @Composable () -> Unit = {
    Text(text = "Address")
  }

  internal var lambda_3: @Composable () -> Unit = {
    Text(text = "Login user")
  }

  internal var lambda_4: @Composable () -> Unit = {
    Text(text = "Port")
  }

  internal var lambda_5: @Composable () -> Unit = {
    Text(text = "Name on your computers")
  }

  /**
   * The hint only describes a fallback; nothing here derives a name from the address.
   */
  internal var lambda_6: @Composable () -> Unit = {
    Text(text = "What you type after ssh. Leave empty to use the first part of the address.")
  }

  internal var lambda_7: @Composable () -> Unit = {
    Text(text = "Last four characters")
  }

  internal var lambda_8: @Composable () -> Unit = {
    Text(text = "Used once to add your key, then forgotten.")
  }
}
