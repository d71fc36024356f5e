/*
 * Builds two icon lambdas once and exposes them as composable lambda instances, so inbox UI can
 * pass the same objects on every recomposition instead of allocating new ones. The inbox icon
 * draws a drawable resource, and the delete icon draws a padded vector inside a lazy list item.
 */
package com.galdarel.app.ui.inbox

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.galdarel.app.R

// Shared, allocation-free composable lambdas used by the inbox screen.
object InboxScreenIcons {

    /**
     * Color.Unspecified keeps the drawable's own colours rather than tinting it with the current
     * content colour.
     */
    private val inboxIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_inbox),
            contentDescription = "Inbox",
            tint = Color.Unspecified,
        )
    }

    /**
     * The LazyItemScope receiver means this lambda can only be invoked from inside a lazy list
     * item.
     */
    private val deleteIcon: @Composable LazyItemScope.() -> Unit = {
        Icon(
            painter = rememberVectorPainter(Icons.Filled.Delete),
            contentDescription = "Delete",
            modifier = Modifier.padding(8.dp),
        )
    }

    /**
     * Wraps inboxIcon; the Composer and Int parameters are how the runtime invokes a composable
     * that takes no arguments of its own.
     */
    internal val inboxIconInstance: Function2<Composer, Int, Any?> = composableLambdaInstance(
        2002783311,
        false,
        inboxIcon,
    )

    /**
     * Same wrapping for deleteIcon, with LazyItemScope as the extra first parameter ahead of
     * Composer and Int.
     */
    internal val deleteIconInstance: Function3<LazyItemScope, Composer, Int, Any?> = composableLambdaInstance(
        -307919038,
        false,
        deleteIcon,
    )
}
