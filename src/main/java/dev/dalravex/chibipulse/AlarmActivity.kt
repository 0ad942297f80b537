/*
 * Shows a full-screen alarm that can appear over the lock screen, ticks its clock each second
 * while the stored ring marker `prefs.actFired` is positive, and closes itself once that marker
 * drops to zero. The activity has two exits. Snooze hands off to `Reminders.snooze` on a
 * background thread and finishes. Measure asks `AlarmPlan` whether a keyguard unlock must come
 * first, then stops the ring and opens the measure intent. `AlarmScreen` is a stateless composable
 * that gets language, slot, time and both callbacks from the activity.
 */
package dev.dalravex.chibipulse

import android.app.KeyguardManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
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
        // This flag is added on every API level, outside the lock-screen branch, so the display
        // stays on for as long as this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // A single `Prefs` is captured by the composition. Because `now.longValue` is read in this
        // content lambda, it recomposes every tick, so `lang` and `actSlot` are read again each
        // second.
        val prefs = Prefs(this)
        setContent {
            val lang = prefs.lang
            // The initial value lets the first frame show the time before the loop below has run
            // once.
            val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
            // The key `Unit` starts this loop once per composition. The marker is checked before
            // the first tick, so a ring that has already ended closes the screen at once.
            // Otherwise closing can lag the ring's end by up to about one second.
            LaunchedEffect(Unit) {
                // tick the clock while the ring is active, close once it is not
                while (withContext(Dispatchers.IO) { prefs.actFired } > 0L) {
                    now.longValue = System.currentTimeMillis()
                    delay(1000)
                }
                finish()
            }
            // Back counts as snooze rather than a plain dismissal, so it leaves the screen the
            // same way as the Snooze button.
            BackHandler { snooze() }
            AlarmScreen(lang, prefs.actSlot, now.longValue, ::measured, ::snooze)
        }
    }

    /**
     * `started` runs after `super.onStart` and `stopped` runs before `super.onStop`, so the two
     * calls bracket the period in which this activity is visible.
     */
    override fun onStart() { super.onStart(); AppVisible.started() }
    override fun onStop() { AppVisible.stopped(); super.onStop() }

    /**
     * `Reminders.snooze` runs on a new thread so the main thread is not blocked. `finish` does not
     * wait for it, so the activity may close before the snooze work is done.
     */
    private fun snooze() {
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
        // The lock state is read at tap time, so a screen that was unlocked after the ring started
        // goes straight to the stop path.
        val km = getSystemService(KeyguardManager::class.java)
        // when locked, stop only after the user unlocks — a cancelled
        // unlock leaves the ring running
        when (AlarmPlan.onMeasured(km.isKeyguardLocked)) {
            AlarmPlan.MeasuredStep.STOP_AND_OPEN -> stopAndOpen()
            AlarmPlan.MeasuredStep.ASK_UNLOCK ->
                km.requestDismissKeyguard(this, object : KeyguardManager.KeyguardDismissCallback() {
                    override fun onDismissSucceeded() {
                        if (AlarmPlan.stopAfterDismiss(true)) stopAndOpen()
                    }
                    // Cancel and error do nothing, so the screen stays up and the user can tap
                    // Measure again.
                    override fun onDismissCancelled() {}
                    override fun onDismissError() {}
                })
        }
    }

    private fun stopAndOpen() {
        // stop the ring off the main thread, then open the measure screen
        Thread { Reminders.stopActive(applicationContext) }.start()
        // The measure screen is started while `stopActive` may still be running on its own thread.
        // `finish` comes after `startActivity`, so the launch uses this activity as its context.
        startActivity(Reminders.measuredIntent(this))
        finish()
    }
}

/**
 * Holds no state of its own: the clock, the label and both actions all come from the parameters.
 */
@Composable
fun AlarmScreen(
    lang: String, slot: Int, now: Long,
    onMeasured: () -> Unit, onSnooze: () -> Unit,
) {
    MaterialTheme(colorScheme = darkColorScheme(primary = Color(0xFF8AB4F8)), typography = naturalTypography()) {
        BoxWithConstraints(
            Modifier.fillMaxSize().background(Color(0xFF101418)).systemBarsPadding(),
        ) {
            // `maxHeight` is measured after `systemBarsPadding`, so it is the space left between
            // the system bars. It sets the inner column's minimum height.
            val minH = maxHeight
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).testTag("alarmScroll"),
            ) {
                // The minimum height plus centred spacing places short content in the middle of
                // the screen, while the outer scroll lets tall content grow past it. Example: with
                // 700dp available, the padding leaves 668dp; content 500dp tall then gets 84dp
                // above and 84dp below.
                Column(
                    modifier = Modifier.fillMaxWidth().heightIn(min = minH)
                        .padding(horizontal = 20.dp, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // `softWrap = false` and `maxLines = 1` keep the clock on a single line even
                    // at large font scales.
                    Text(
                        Reminders.timeText(now), color = Color.White,
                        fontSize = capped(72f, 1.3f), fontWeight = FontWeight.Bold,
                        softWrap = false, maxLines = 1,
                    )
                    // Only slots 0 to 2 get a label line. Any other value, such as a negative
                    // slot, simply leaves it out.
                    if (slot in 0..2) FitText(
                        Tx.t(lang, AlarmPlan.labelKey(slot)),
                        capped(26f, 1.5f), color = Color(0xFFBDBDBD),
                        textAlign = TextAlign.Center, lines = 1,
                    )
                    FitText(
                        Tx.t(lang, "remTitle"), capped(32f, 1.5f),
                        color = Color.White, fontWeight = FontWeight.Bold,
                        modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center,
                    )
                    // This spacer adds to the column's 16dp gaps, so the Measured button sits 16 +
                    // 8 + 16 = 40dp below the title.
                    Spacer(Modifier.height(8.dp))
                    // Measured has a 120dp minimum height, taller than Snooze's 100dp.
                    Button(
                        onClick = onMeasured,
                        modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp).testTag("btnMeasured"),
                        shape = RoundedCornerShape(24.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFF1B7F3A), contentColor = Color.White),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 12.dp),
                    ) {
                        // The non-breaking space keeps the check mark on the same line as the
                        // first word, even when the label wraps onto its second line.
                        FitText(
                            "✓\u00A0" + Tx.t(lang, "measured"),
                            capped(34f, 1.6f), fontWeight = FontWeight.Bold, lines = 2,
                            modifier = Modifier.testTag("txtMeasured"), textAlign = TextAlign.Center,
                        )
                    }
                    OutlinedButton(
                        onClick = onSnooze,
                        modifier = Modifier.fillMaxWidth().heightIn(min = 100.dp).testTag("btnSnooze"),
                        shape = RoundedCornerShape(24.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 12.dp),
                    ) {
                        // The 5-minute figure is fixed here in the text, not read from
                        // `Reminders`. The non-breaking space keeps the number on the same line as
                        // its unit.
                        FitText(
                            "${Tx.t(lang, "snooze")} · 5\u00A0${Tx.t(lang, "min")}",
                            capped(30f, 1.6f), fontWeight = FontWeight.Bold, lines = 2,
                            modifier = Modifier.testTag("txtSnooze"), textAlign = TextAlign.Center,
                        )
                    }
                    FitText(
                        Tx.t(lang, "alarmHint"), capped(20f, 1.6f),
                        color = Color(0xFFBDBDBD), textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth().testTag("alarmHint"),
                    )
                }
            }
        }
    }
}
