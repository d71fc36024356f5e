package com.galdarel.app.ui.detail

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat.Api26Impl
import androidx.work.ForegroundInfo
import androidx.work.Logger
import androidx.work.impl.Processor
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.foreground.SystemForegroundDispatcher
import androidx.work.impl.foreground.SystemForegroundService
import androidx.work.impl.model.generationalId
import androidx.work.impl.utils.WakeLocks
import androidx.work.impl.utils.WorkForegroundUpdater
import com.galdarel.app.data.SshAddRequest
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

/** Deferred action; [kind] selects between the ssh-add launch and the foreground promotion of a work item. */
class DetailScreenLaunchAction private constructor(
    val kind: Int,
    val owner: Any?,
    val subject: Any?,
    val source: Any?,
    val extra: Any?,
) : () -> Any? {

    /**
     * Foreground-promotion form (kind 1). The context is stored as source and the info as extra,
     * which is the reverse of the parameter order; invoke casts the fields back to match.
     */
    constructor(updater: WorkForegroundUpdater, uuid: UUID, info: ForegroundInfo, context: Context) :
        this(1, updater, uuid, context, info)

    constructor(scope: CoroutineScope, state: MutableState<*>, request: SshAddRequest, state1: MutableState<*>) :
        this(0, scope, state, request, state1)

    /**
     * Each kind expects fixed field types; a mismatch throws ClassCastException at the cast,
     * before any work is done.
     */
    override fun invoke(): Any? {
        when (kind) {
            0 -> return launchSshAdd(owner as CoroutineScope, subject as MutableState<*>, source as SshAddRequest, extra as MutableState<*>)
            else -> {
                val updater = owner as WorkForegroundUpdater
                val uuid = subject as UUID
                val info = extra as ForegroundInfo
                val context = source as Context
                val workSpecId = uuid.toString()
                val workSpec = updater.mWorkSpecDao.getWorkSpec(workSpecId)
                // A missing or finished WorkSpec is rejected before the processor is touched, so a
                // completed worker can never be moved to the foreground.
                if (workSpec == null || workSpec.state.isFinished) {
                    throw IllegalStateException("Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.")
                }
                val processor = updater.mForegroundProcessor as Processor
                // Moving the wrapper between maps and taking the wake lock happen under the
                // processor lock, so they cannot interleave with other map updates.
                synchronized(processor.mLock) {
                    Logger.get().info(Processor.TAG, "Moving WorkSpec ($workSpecId) to the foreground")
                    // If the work is not in the enqueued map, nothing is moved and no start intent
                    // is sent. The notify intent below is still sent.
                    val wrapper = processor.mEnqueuedWorkMap.remove(workSpecId) as WorkerWrapper?
                    if (wrapper != null) {
                        // One wake lock is shared by all foreground work. It is created and
                        // acquired only when none is held.
                        if (processor.mForegroundLock == null) {
                            val lock = WakeLocks.newWakeLock(processor.mAppContext)
                            processor.mForegroundLock = lock
                            lock.acquire()
                        }
                        processor.mForegroundWorkMap.put(workSpecId, wrapper)
                        val startIntent = SystemForegroundDispatcher.createStartForegroundIntent(
                            processor.mAppContext, wrapper.workSpec.generationalId(), info
                        )
                        Api26Impl.startForegroundService(processor.mAppContext, startIntent)
                    }
                }
                // The notify intent goes out whether or not a wrapper was moved. It carries the
                // notification, its id and type, and the WorkSpec id and generation.
                val id = workSpec.generationalId()
                val intent = Intent(context, SystemForegroundService::class.java)
                intent.setAction("ACTION_NOTIFY")
                intent.putExtra("KEY_NOTIFICATION_ID", info.mNotificationId)
                intent.putExtra("KEY_FOREGROUND_SERVICE_TYPE", info.mForegroundServiceType)
                intent.putExtra("KEY_NOTIFICATION", info.mNotification)
                intent.putExtra("KEY_WORKSPEC_ID", id.workSpecId)
                intent.putExtra("KEY_GENERATION", id.generation)
                context.startService(intent)
                return null
            }
        }
    }
}
