/*
 * Stores the top-bar back arrow and the Requests, Machines and Keys tab icons and labels as
 * lambdas held in one object. The same lambda instance is passed on every use instead of a new one
 * being built each time.
 */
package com.galdarel.app.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.galdarel.app.ui.components.SignetIcons

// Shared composable lambdas for the navigation graph's top bar and bottom tabs.
internal object `ComposableSingletons$SignetNavGraphKt` {
    /**
     * Only this icon has a content description, because each tab icon sits beside a text label.
     */
    var lambda_1: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }

    /**
     * Unlike the others, this lambda needs a BoxScope receiver, so it can only be invoked from a
     * Box-scoped slot.
     */
    var lambda_2: @Composable BoxScope.() -> Unit = {
        Icon(SignetIcons.Requests, contentDescription = null)
    }

    var lambda_3: @Composable () -> Unit = {
        Text("Requests")
    }

    var lambda_4: @Composable () -> Unit = {
        Icon(SignetIcons.Machines, contentDescription = null)
    }

    var lambda_5: @Composable () -> Unit = {
        Text("Machines")
    }

    var lambda_6: @Composable () -> Unit = {
        Icon(SignetIcons.Keys, contentDescription = null)
    }

    var lambda_7: @Composable () -> Unit = {
        Text("Keys")
    }
}
