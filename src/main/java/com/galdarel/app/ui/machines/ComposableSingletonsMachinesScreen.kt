/*
 * Holds fixed Compose content for the machines screen: button labels, a disconnect warning and
 * field labels. Each block is wrapped once by composableLambdaInstance and kept in this object, so
 * the same instance can be reused instead of building a new lambda on each recomposition. Values
 * typed Function3 with RowScope take a row receiver, which suits slots such as button content.
 * Function2 values take no receiver. Every entry has its own distinct integer key, so entries with
 * identical text stay separate, and no entry holds mutable state or needs a call order.
 */
@file:OptIn(ComposeCompilerApi::class)

package com.galdarel.app.ui.machines

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Static text content for the machines screen's dialogs and buttons, built once and shared.
internal object `ComposableSingletons$MachinesScreenKt` {

    /**
     * The RowScope receiver is ignored and the label uses default Text styling. Tracking is off
     * because the block captures nothing that can change.
     */
    internal val `lambda-1`: Function3<RowScope, Composer, Int, Any?> = composableLambdaInstance(
        key = 460684156,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(text = "Remove")
        },
    )

    /**
     * The color is read from MaterialTheme during composition, so the label follows whatever color
     * scheme is in effect where it is placed, marking this action with the theme's error color.
     */
    internal val `lambda-2`: Function3<RowScope, Composer, Int, Any?> = composableLambdaInstance(
        key = -2047062593,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(
                text = "Disconnect",
                color = MaterialTheme.colorScheme.error,
            )
        },
    )

    /**
     * This is one of four separate "Cancel" blocks (with lambda-6, lambda-8 and lambda-13), so
     * changing the wording means editing each of them.
     */
    internal val `lambda-3`: Function3<RowScope, Composer, Int, Any?> = composableLambdaInstance(
        key = 389496641,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(text = "Cancel")
        },
    )

    /**
     * It has no RowScope receiver, so it fits a plain composable slot such as a dialog's message
     * body.
     */
    internal val `lambda-4`: Function2<Composer, Int, Any?> = composableLambdaInstance(
        key = -13836217,
        tracked = false,
        block = @Composable {
            // The message warns that disconnecting cannot be undone in place: reconnecting needs a
            // fresh pairing with a new code.
            Text(text = "This phone will stop receiving its requests. To reconnect, pair it again with a new code.")
        },
    )

    /**
     * "Save" appears three times (with lambda-7 and lambda-12), and each copy keeps its own key
     * even though the output is identical.
     */
    internal val `lambda-5`: Function3<RowScope, Composer, Int, Any?> = composableLambdaInstance(
        key = -1382278744,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(text = "Save")
        },
    )

    internal val `lambda-6`: Function3<RowScope, Composer, Int, Any?> = composableLambdaInstance(
        key = -1018812246,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(text = "Cancel")
        },
    )

    internal val `lambda-7`: Function3<RowScope, Composer, Int, Any?> = composableLambdaInstance(
        key = 363974140,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(text = "Save")
        },
    )

    internal val `lambda-8`: Function3<RowScope, Composer, Int, Any?> = composableLambdaInstance(
        key = -584077826,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(text = "Cancel")
        },
    )

    internal val `lambda-9`: Function2<Composer, Int, Any?> = composableLambdaInstance(
        key = -101070205,
        tracked = false,
        block = @Composable {
            Text(text = "Requests arrive by")
        },
    )

    /**
     * The ntfy server and topic labels form a pair. They only draw text and hold no value, input
     * or validation.
     */
    internal val `lambda-10`: Function2<Composer, Int, Any?> = composableLambdaInstance(
        key = 2144490854,
        tracked = false,
        block = @Composable {
            Text(text = "ntfy server")
        },
    )

    internal val `lambda-11`: Function2<Composer, Int, Any?> = composableLambdaInstance(
        key = 1805559261,
        tracked = false,
        block = @Composable {
            Text(text = "ntfy topic")
        },
    )

    internal val `lambda-12`: Function3<RowScope, Composer, Int, Any?> = composableLambdaInstance(
        key = -1010006203,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(text = "Save")
        },
    )

    internal val `lambda-13`: Function3<RowScope, Composer, Int, Any?> = composableLambdaInstance(
        key = -334846077,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(text = "Cancel")
        },
    )

    internal val `lambda-14`: Function2<Composer, Int, Any?> = composableLambdaInstance(
        key = 1753488286,
        tracked = false,
        block = @Composable {
            Text(text = "Addresses")
        },
    )

    internal val `lambda-15`: Function2<Composer, Int, Any?> = composableLambdaInstance(
        key = -1019341011,
        tracked = false,
        block = @Composable {
            Text(text = "Relay address")
        },
    )

    /**
     * This is the last label block. Like the relay label above it, it draws text only and keeps no
     * address state.
     */
    internal val `lambda-16`: Function2<Composer, Int, Any?> = composableLambdaInstance(
        key = 169831190,
        tracked = false,
        block = @Composable {
            Text(text = "Direct address")
        },
    )
}
