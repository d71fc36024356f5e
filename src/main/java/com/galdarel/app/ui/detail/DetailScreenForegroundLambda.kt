/*
 * Packs two no-argument callbacks into one Function0 class, picked by classId: 0 starts a signing
 * session, 1 moves a WorkManager job to the foreground and posts its notification. The public
 * constructors fix both the id and the slot order that invoke casts back, so the two must change
 * together.
 */
package com.galdarel.app.ui.detail

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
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
import kotlinx.coroutines.internal.ContextScope

// Kotlin type: () -> Any?
class DetailScreenForegroundLambda private constructor
    (private val classId: Int,
     private val first: Any?,
     private val second: Any?,
     private val third: Any?,
     private val fourth: Any?,
) : Function0<Any?> {
    // Stores context in third and info in fourth, the reverse of the parameter order, and invoke
    // reads them that way.
    constructor(updater: WorkForegroundUpdater, uuid: UUID, info: ForegroundInfo, context: Context) :
        this(1, updater, uuid, context, info)

    constructor(scope: ContextScope, state: MutableState<*>, request: SshAddRequest, errorState: MutableState<*>) :
        this(0, scope, state, request, errorState)

    override operator fun invoke(): Any? {
        return when (classId) {
            // The two MutableState slots are cast to Boolean and SigningError? without a check, so
            // a state holding another value type fails only when it is read or written.
            0 -> startSigningSession(
                first as ContextScope,
                second as MutableState<Boolean>,
                third as SshAddRequest,
                fourth as MutableState<SigningError?>
            )
            else -> {
                val updater = first as WorkForegroundUpdater
                val foregroundInfo = fourth as ForegroundInfo
                val context = third as Context
                // The work spec is looked up by the UUID's string form, and the same string keys
                // the processor's maps below.
                val id = (second as UUID).toString()
                val workSpec = updater.mWorkSpecDao.getWorkSpec(id)
                // A missing or finished spec goes to the exception below, so only live work is
                // moved or notified.
                if (workSpec != null && !workSpec.state.isFinished) {
                    val mForegroundProcessor =
                        updater.mForegroundProcessor as Processor
                    // Holding the processor lock makes the removal from the enqueued map and the
                    // insert into the foreground map a single step for other holders of mLock.
                    synchronized(mForegroundProcessor.mLock) {
                        Logger.LogcatLogger.get().info(Processor.TAG, "Moving WorkSpec (" + id + ") to the foreground")
                        // Removing rather than reading means a repeat call for the same id finds
                        // null and skips the wake lock and service start, though the notify intent
                        // below is still sent.
                        val workerWrapper = mForegroundProcessor.mEnqueuedWorkMap.remove(id) as WorkerWrapper?
                        if (workerWrapper != null) {
                            // One wake lock serves all foreground work; it is created and acquired
                            // only when none is held yet.
                            if (mForegroundProcessor.mForegroundLock == null) {
                                val newWakeLock = WakeLocks.newWakeLock(
                                    mForegroundProcessor.mAppContext
                                )
                                mForegroundProcessor.mForegroundLock = newWakeLock
                                newWakeLock.acquire()
                            }
                            mForegroundProcessor.mForegroundWorkMap.put(id, workerWrapper)
                            val createStartForegroundIntent = SystemForegroundDispatcher.createStartForegroundIntent(
                                mForegroundProcessor.mAppContext,
                                generationalId(workerWrapper.workSpec),
                                foregroundInfo
                            )
                            ContextCompat.Api26Impl.startForegroundService(
                                mForegroundProcessor.mAppContext,
                                createStartForegroundIntent
                            )
                        }
                    }
                    val generationalId = generationalId(workSpec)
                    val str = SystemForegroundDispatcher.TAG
                    // Runs for every live spec, even when no wrapper was moved, so the service
                    // always receives the current notification, its type and the generational id.
                    val intent = Intent(context, SystemForegroundService::class.java)
                    intent.action = "ACTION_NOTIFY"
                    intent.putExtra("KEY_NOTIFICATION_ID", foregroundInfo.mNotificationId)
                    intent.putExtra("KEY_FOREGROUND_SERVICE_TYPE", foregroundInfo.mForegroundServiceType)
                    intent.putExtra("KEY_NOTIFICATION", foregroundInfo.mNotification)
                    intent.putExtra("KEY_WORKSPEC_ID", generationalId.workSpecId)
                    intent.putExtra("KEY_GENERATION", generationalId.generation)
                    context.startService(intent)
                    // The callback's result is null; success is signalled only by not throwing.
                    null
                } else {
                    throw IllegalStateException(
                        "Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result."
                    )
                }
            }
        }
    }
}
