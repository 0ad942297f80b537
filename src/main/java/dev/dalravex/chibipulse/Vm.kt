package dev.dalravex.chibipulse

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Thin shared UI state (language, consent, thresholds, font size, last save).
 * All database work runs off the main thread on Dispatchers.IO.
 */
class Vm(app: Application) : AndroidViewModel(app) {
    val prefs = Prefs(app)
    private val dao = AppDb.get(app).measurements()

    /** The 500 most recent measurements; null until the first emission. */
    val recent: StateFlow<List<Measurement>?> = dao.recent(500).stateIn(viewModelScope, SharingStarted.Eagerly, null)

    var lang by mutableStateOf(prefs.lang)
    var consented by mutableStateOf(prefs.consented)
    var thr by mutableStateOf(prefs.thresholds)
    var font by mutableFloatStateOf(prefs.fontScale)
    var needNotifExplain by mutableStateOf(
        AlarmPlan.showNotifExplain(
            Build.VERSION.SDK_INT >= 33, prefs.notifExplained,
            app.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED,
            AlarmPlan.slots(prefs.remCount).any(prefs::remOn)
        )
    )
    var blockLater by mutableStateOf(false)

    /** Whether an alarm block has already been reported. */
    private var blockReported = false

    /** Epoch-ms of the last save request. */
    var savedAt by mutableLongStateOf(0L)

    fun t(k: String): String = Tx.t(lang, k)

    init {
        // Off the main thread: re-arms the reminders and purges stale shared reports.
        viewModelScope.launch(Dispatchers.IO) {
            Reminders.scheduleAll(app)
            Wipe.oldReports(File(app.cacheDir, "reports"), System.currentTimeMillis())
        }
    }

    /**
     * Returns the alarm-block reason, if any, and reports it only once;
     * later calls return the reason without re-reporting.
     */
    fun alarmBlock(ctx: Context): AlarmPlan.Block? {
        val r = AlarmPlan.blockReason(
            AlarmPlan.slots(prefs.remCount).any(prefs::remOn),
            Reminders.notificationsOk(ctx),
            Reminders.canExact(ctx)
        ) ?: return null
        // Only the first block seen by this ViewModel instance is reported. The flag is not
        // persisted, so a new instance reports again.
        if (!blockReported) {
            blockReported = true
            // The application context is passed so the notifier never keeps a reference to an
            // Activity.
            Missed.notifier.onAlarmBlocked(ctx.applicationContext, r, -1)
        }
        return r
    }

    fun save(m: Measurement) {
        // Set on the calling thread before the insert is queued, so it marks the request and not a
        // finished write.
        savedAt = System.currentTimeMillis()
        viewModelScope.launch(Dispatchers.IO) {
            dao.insert(m)
            val app = getApplication<Application>()
            // A reading taken at most an hour before the active reminder fired, or later, stops that reminder.
            if (prefs.actFired > 0 && m.takenAt >= prefs.actFired - 3_600_000L) {
                // For example, with actFired at 36_000_000 any reading with takenAt of 32_400_000
                // or later stops the reminder.
                Reminders.stopActive(app)
            }
        }
    }

    fun delete(m: Measurement) = viewModelScope.launch(Dispatchers.IO) { dao.delete(m) }

    /** Full wipe: cancel every reminder, delete every row, VACUUM, reset prefs, clear caches. */
    fun deleteAll(): Job = viewModelScope.launch(Dispatchers.IO) {
        val app = getApplication<Application>()
        Reminders.cancelAll(app)
        dao.deleteAll()
        // VACUUM or checkpoint failures are ignored so that prefs and files are still wiped
        // afterwards.
        try {
            AppDb.get(app).openHelper.writableDatabase.let { db ->
                db.execSQL("VACUUM")
                // Truncate-checkpoint the WAL.
                db.query("PRAGMA wal_checkpoint(TRUNCATE)").use { it.moveToFirst() }
            }
        } catch (_: Exception) { /* best effort */ }
        // This must run before the UI reset below, which reads the cleared defaults back from
        // prefs.
        prefs.clear()
        Wipe.files(app.cacheDir, app.filesDir, app.externalCacheDir)
        // Reset the UI state on the main thread (Compose snapshot state).
        withContext(Dispatchers.Main) {
            lang = prefs.lang
            // Set directly to false rather than read back from prefs.
            consented = false
            thr = prefs.thresholds
            font = prefs.fontScale
            // Unlike the initial value, this ignores whether any reminder slot is on.
            needNotifExplain = Build.VERSION.SDK_INT >= 33 &&
                app.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Callers suspend while the query runs on IO.
     */
    suspend fun since(days: Int) = withContext(Dispatchers.IO) { dao.since(periodStart(System.currentTimeMillis(), days)) }
}
