package com.galdarel.app

import android.app.Application
import com.galdarel.app.service.WakeWorkScheduler

class SignetApplication : Application() {
    lateinit var appContainer: AppContainer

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
