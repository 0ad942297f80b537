package dev.dalravex.chibipulse

import android.app.KeyguardManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * The full-screen ring. Shows over the lock screen via
 * showWhenLocked/turnScreenOn (API 27) or the legacy window flags
 * (< 27). Snooze and Measure both end the ring.
 */
class AlarmActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true); setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
        // Keeps the screen lit for the whole ring, not only when it turns on.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val prefs = Prefs(this)
        setContent {
            val lang = prefs.lang
            val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
            LaunchedEffect(Unit) {
                // tick the clock while the ring is active, close once it is not
                while (withContext(Dispatchers.IO) { prefs.actFired } > 0L) {
                    now.longValue = System.currentTimeMillis()
                    delay(1000)
                }
                // Reached once actFired is 0 or less, for example after the ring was stopped
                // elsewhere. Prefs are read on IO about once per second.
                finish()
            }
            // Back counts as snooze, so the user cannot leave this screen without snoozing the
            // ring.
            BackHandler { snooze() }
            AlarmScreen(lang, prefs.actSlot, now.longValue, ::measured, ::snooze)
        }
    }

    override fun onStart() { super.onStart(); AppVisible.started() }
    override fun onStop() { AppVisible.stopped(); super.onStop() }

    private fun snooze() {
        // Snooze runs on a worker thread and the screen closes without waiting for it.
        Thread { Reminders.snooze(applicationContext) }.start()
        finish()
    }

    override fun onResume() {
        super.onResume()
        Log.i("ChibiPulse", "ring: alarm screen shown")
        // while a ring is live and notifications are not usable,
        // start the service from the visible screen
        if (Prefs(this).actFired > 0L && !Reminders.notificationsOk(this)) {
            Reminders.startService(applicationContext, true)
        }
    }

    private fun measured() {
        val km = getSystemService(KeyguardManager::class.java)
        // when locked, stop only after the user unlocks — a cancelled
        // unlock leaves the ring running
        when (AlarmPlan.onMeasured(km.isKeyguardLocked)) {
            AlarmPlan.MeasuredStep.STOP_AND_OPEN -> stopAndOpen()
            AlarmPlan.MeasuredStep.ASK_UNLOCK ->
                km.requestDismissKeyguard(this, object : KeyguardManager.KeyguardDismissCallback() {
                    override fun onDismissSucceeded() {
                        // After a successful unlock, stop only if AlarmPlan allows it.
                        if (AlarmPlan.stopAfterDismiss(true)) stopAndOpen()
                    }
                    override fun onDismissCancelled() {}
                    override fun onDismissError() {}
                })
        }
    }

    private fun stopAndOpen() {
        // stop the ring off the main thread, then open the measure screen
        Thread { Reminders.stopActive(applicationContext) }.start()
        // Start the measure screen before finishing, so it takes over from this one.
        startActivity(Reminders.measuredIntent(this))
        finish()
    }
}
