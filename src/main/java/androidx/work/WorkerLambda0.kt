/*
 * Runs one of several actions picked by classId on the captured target, so a single Function0 type
 * can stand in for many different call sites. Each branch casts target to the type it expects. The
 * actions are: running a Worker, opening a FileLock, building a framework SQLite open helper,
 * enqueueing a work continuation inside a database transaction, cancelling and rescheduling all
 * jobs, invoking a wrapped function, and calling four app lambdas. The caller must pair each
 * classId with a target of the matching type, or the cast throws ClassCastException.
 */
package androidx.work

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.database.sqlite.SQLiteOpenHelper
import android.os.Build
import androidx.room.concurrent.FileLock
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper
import androidx.work.impl.Schedulers
import androidx.work.impl.WorkContinuationImpl
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.background.systemjob.SystemJobScheduler
import androidx.work.impl.background.systemjob.getWmJobScheduler
import androidx.work.impl.utils.EnqueueRunnable
import androidx.work.impl.utils.checkContentUriTriggerWorkerLimits
import com.google.android.gms.tasks.zzs
import com.galdarel.app.AppContainer
import com.galdarel.app.data.InboxRepository
import com.galdarel.app.signer.PinCacheMotionMonitor
import com.galdarel.app.signer.YubiKeySettings
import com.galdarel.app.ui.servers.addServerPagesLambda
import java.io.File

/** Shared lambda body; [classId] selects which captured call runs on [target]. */
public class WorkerLambda0(val classId: Int, val target: Any?) : Function0<Any?> {

    /**
     * Ids 3, 4 and 5 return Unit, ids 0–2 and 6–9 return what their call produces, and any other
     * id returns target unchanged.
     */
    override fun invoke(): Any? {
        return when (classId) {
            0 -> (target as Worker).doWork()
            1 -> (target as FileLock).open(":memory:")
            2 -> {
                val helper = target as FrameworkSQLiteOpenHelper
                val name = helper.name
                val openHelper: SQLiteOpenHelper
                // A null name or a cleared useNoBackupDirectory flag takes the else branch, which
                // passes helper.name through as it is.
                if (name != null && helper.useNoBackupDirectory) {
                    // Resolves the name under the no-backup files directory, so a name of "app.db"
                    // becomes <noBackupFilesDir>/app.db, and that absolute path is the database
                    // name handed to the helper.
                    val noBackupDir = File(helper.context.noBackupFilesDir, name)
                    openHelper = FrameworkSQLiteOpenHelper.OpenHelper(
                        helper.context,
                        noBackupDir.absolutePath,
                        zzs(21),
                        helper.callback,
                        helper.allowDataLossOnRecovery
                    )
                } else {
                    openHelper = FrameworkSQLiteOpenHelper.OpenHelper(
                        helper.context,
                        helper.name,
                        zzs(21),
                        helper.callback,
                        helper.allowDataLossOnRecovery
                    )
                }
                // The write-ahead logging setting is copied from the wrapper onto the new helper
                // before it is returned.
                openHelper.setWriteAheadLoggingEnabled(helper.writeAheadLoggingEnabled)
                openHelper
            }
            3 -> {
                val continuation = target as WorkContinuationImpl
                val workManagerImpl = continuation.mWorkManagerImpl
                // Copying the ids into a set collapses duplicates before they are checked against
                // the prerequisites.
                val ids = HashSet<String>()
                ids.addAll(continuation.mIds)
                val prerequisites = WorkContinuationImpl.prerequisitesFor(continuation)
                // A continuation that is its own prerequisite would never run.
                var hasCycles = false
                // The first id found among the prerequisites sets hasCycles and stops the loop. If
                // none match, the continuation's own ids are removed from the set. For example,
                // ids {a, b} with prerequisites {c} pass, but with prerequisites {b} the
                // continuation is reported as having cycles.
                val iterator = ids.iterator()
                while (true) {
                    if (!iterator.hasNext()) {
                        ids.removeAll(continuation.mIds)
                        break
                    }
                    if (prerequisites.contains(iterator.next())) {
                        hasCycles = true
                        break
                    }
                }
                if (hasCycles) {
                    throw IllegalStateException("WorkContinuation has cycles ($continuation)")
                }
                val workDatabase = workManagerImpl.mWorkDatabase
                val configuration = workManagerImpl.mConfiguration
                // The limit check and processContinuation share one transaction.
                // setTransactionSuccessful is reached only if both return normally, and finally
                // always ends the transaction, so any exception leaves it unmarked and propagates.
                workDatabase.beginTransaction()
                val needsScheduling = try {
                    checkContentUriTriggerWorkerLimits(workDatabase, configuration, continuation)
                    val processed = EnqueueRunnable.processContinuation(continuation)
                    workDatabase.setTransactionSuccessful()
                    processed
                } finally {
                    workDatabase.internalEndTransaction()
                }
                // Scheduling runs only after the transaction has ended, and only when
                // processContinuation returned true.
                if (needsScheduling) {
                    Schedulers.schedule(configuration, workManagerImpl.mWorkDatabase, workManagerImpl.mSchedulers)
                }
                Unit
            }
            4 -> {
                val workManagerImpl = target as WorkManagerImpl
                val workDatabase = workManagerImpl.mWorkDatabase
                val context = workManagerImpl.mContext
                // On API 34 and above, the scheduler from getWmJobScheduler is cleared first.
                // Pending jobs on the system JobScheduler are then cancelled one id at a time, and
                // a null or empty list skips the loop.
                if (Build.VERSION.SDK_INT >= 34) {
                    getWmJobScheduler(context).cancelAll()
                }
                val jobScheduler = context.getSystemService("jobscheduler") as JobScheduler
                val pendingJobs = SystemJobScheduler.getPendingJobs(context, jobScheduler)
                if (pendingJobs != null && !pendingJobs.isEmpty()) {
                    for (job: JobInfo in pendingJobs) {
                        SystemJobScheduler.cancelJobById(jobScheduler, job.id)
                    }
                }
                // The scheduled state is reset only after every cancellation. Scheduling then runs
                // last with the manager's configuration, database and scheduler list.
                workDatabase.workSpecDao().resetScheduledState()
                Schedulers.schedule(workManagerImpl.mConfiguration, workDatabase, workManagerImpl.mSchedulers)
                Unit
            }
            // The wrapped function's result is discarded.
            5 -> {
                (target as Function0<*>).invoke()
                Unit
            }
            6 -> InboxRepository.inboxLambda(target as InboxRepository)
            7 -> PinCacheMotionMonitor.settingsLambda(target as YubiKeySettings)
            8 -> PinCacheMotionMonitor.monitorLambda(target as PinCacheMotionMonitor)
            9 -> addServerPagesLambda(target as AppContainer)
            else -> target
        }
    }
}
