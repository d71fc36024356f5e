package com.galdarel.app

import android.app.Application
import androidx.work.Configuration
import com.galdarel.app.service.WakeWorkScheduler

class SignetApplication : Application(), Configuration.Provider {
    lateinit var appContainer: AppContainer

    // WorkManager starts on first use with this configuration (no start-up provider is merged in).
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // Must be assigned here; reading appContainer before onCreate throws because it is
        // lateinit.
        appContainer = AppContainer(this)
        // Both work items are scheduled again on every process start.
        WakeWorkScheduler.scheduleRegistration(this)
        WakeWorkScheduler.scheduleOutbox(this)
    }
}
