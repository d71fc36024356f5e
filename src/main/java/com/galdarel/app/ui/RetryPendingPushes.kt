package com.galdarel.app.ui

import com.galdarel.app.AppContainer

/**
 * Retries the pushes still pending in the container's keychain repository.
 */
internal suspend fun startAppWork(container: AppContainer) {
    // Suspends, so callers must run it inside a coroutine.
    container.keychainRepository.retryPendingPushes()
}
