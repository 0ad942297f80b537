/*
 * Drives Reminders, the ReminderReceiver broadcasts, RingService and AlarmActivity under
 * Robolectric, reading planned alarms from the shadow AlarmManager and posted notifications from
 * the shadow NotificationManager. alarms() picks planned PendingIntents by action, and until()
 * polls while idling the main looper, since receivers and coroutines finish asynchronously. Each
 * test sets Prefs, triggers a FIRE or a ring, and checks slot, repeat alarm, notification and
 * started service.
 */
package dev.dalravex.chibipulse

import android.app.AlarmManager
import android.app.Application
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm

@RunWith(RobolectricTestRunner::class)
class AlarmTest {
  @get:Rule val compose = createEmptyComposeRule()
  private val app: Application = ApplicationProvider.getApplicationContext()
  private val prefs = Prefs(app)
  private val am = shadowOf(app.getSystemService(AlarmManager::class.java))
  private val nm = shadowOf(app.getSystemService(NotificationManager::class.java))

  /**
   * One test swaps Missed.notifier, so it is restored here; resetProcess drops the shared
   * database.
   */
  @After fun tearDown() { resetProcess(); Missed.notifier = NoOpMissedNotifier }

  /**
   * Actions carry the Reminders prefix; each FIRE slot has its own request code while RING always
   * uses code 10, so at most one RING alarm can be planned.
   */
  private fun alarms(action: String): List<ScheduledAlarm> =
      am.scheduledAlarms.filter { shadowOf(it.operation).savedIntent.action == "dev.dalravex.chibipulse.$action" }

  /**
   * Waits up to 5 s of wall-clock time, idling the main looper between checks, and fails with
   * "timed out".
   */
  private fun until(what: () -> Boolean) {
    val end = System.currentTimeMillis() + 5_000
    while (!what()) {
      check(System.currentTimeMillis() < end) { "timed out" }
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(20)
    }
  }

  /**
   * Calls fire for slot 0 directly instead of through AlarmManager; this makes slot 0 the active
   * ring and plans a RING 5 minutes later.
   */
  private fun ringing() = runBlocking { Reminders.fire(app, 0) }

  @Test fun deliveredFireRingsWithNotificationAndPlansRepeatAndNextDay() {
    prefs.setRem(0, true, 7 * 60)
    Reminders.scheduleAll(app)
    // Only slot 0 was switched on, so exactly one FIRE alarm is expected.
    val planned = alarms("FIRE").single()
    assertEquals(nextAt(System.currentTimeMillis(), 7 * 60), planned.triggerAtTime)
    // Sending the PendingIntent delivers the broadcast just as AlarmManager would at the trigger
    // time.
    planned.operation!!.send()
    until { shadowOf(app).peekNextStartedService() != null }
    assertEquals(0, prefs.actSlot)
    assertEquals(Tx.t(prefs.lang, "remTitle"), nm.allNotifications.single().extras.getString("android.title"))
    // The repeat is planned at fire time plus REPEAT_MS, that is 5 minutes after the ring started.
    assertEquals(prefs.actFired + Reminders.REPEAT_MS, alarms("RING").single().triggerAtTime)
    // fire replans slot 0 for its next 07:00, which lies after the moment it fired.
    assertTrue(alarms("FIRE").single().triggerAtTime > prefs.actFired)
    assertEquals(RingService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
  }

  /**
   * With notifications off, ring() skips starting RingService, yet the ring is still recorded as
   * active.
   */
  @Test fun withNotificationsOffARingInTheBackgroundSoundsNothing() {
    nm.setNotificationsEnabled(false)
    ringing()
    assertTrue(prefs.actFired > 0L)
    assertNull(shadowOf(app).peekNextStartedService())
  }

  /**
   * The second fire finds slot 0 still active with no reading, so slot 0, and only it, is reported
   * missed before slot 2 takes over.
   */
  @Test fun unmeasuredRingIsReportedMissedWhenTheNextFires() {
    val missed = mutableListOf<Int>()
    Missed.notifier = object : MissedMeasurementNotifier {
      override fun onMissed(ctx: Context, slot: Int, scheduledAt: Long) { missed += slot }
      override fun onAlarmBlocked(ctx: Context, reason: AlarmPlan.Block, slot: Int) {}
    }
    runBlocking { Reminders.fire(app, 0); Reminders.fire(app, 2) }
    assertEquals(listOf(0), missed)
    assertEquals(2, prefs.actSlot)
  }

  /**
   * Saving through the view model is expected to end the ring asynchronously, hence the wait.
   */
  @Test fun readingSavedInTheAppEndsTheRing() {
    val vm = Vm(app)
    ringing()
    vm.save(Measurement(systolic = 120, diastolic = 80, pulse = 70, takenAt = System.currentTimeMillis()))
    until { prefs.actFired == 0L }
    assertTrue(nm.allNotifications.isEmpty())
  }

  /**
   * The first repeat finds no reading and keeps the ring; a reading 1 ms after the fire time makes
   * needsRepeat false, so the second repeat calls stopActive.
   */
  @Test fun ringRepeatsUntilAReadingIsTaken() = runBlocking {
    ringing()
    Reminders.repeat(app)
    assertTrue(prefs.actFired > 0L)
    AppDb.get(app).measurements().insert(Measurement(systolic = 120, diastolic = 80, pulse = 70, takenAt = prefs.actFired + 1))
    Reminders.repeat(app)
    assertEquals(0L, prefs.actFired)
  }

  @Test fun backOnTheAlarmScreenSnoozesFiveMinutes() {
    ringing()
    // Drops the RING that fire planned, so the one found later can only come from the back press.
    app.getSystemService(AlarmManager::class.java).cancel(alarms("RING").single().operation!!)
    ActivityScenario.launch<AlarmActivity>(Intent(app, AlarmActivity::class.java)).onActivity {
      it.onBackPressedDispatcher.onBackPressed()
    }
    until { alarms("RING").isNotEmpty() }
    assertTrue(nm.allNotifications.isEmpty())
    val ring = alarms("RING").single().triggerAtTime - System.currentTimeMillis()
    // Allows 5 s for time that passes between planning the snooze and reading the clock.
    assertTrue(ring in Reminders.REPEAT_MS - 5_000..Reminders.REPEAT_MS)
    assertTrue(prefs.actFired > 0L)
  }

  /**
   * Locked: Measured only asks to unlock, so the ring stays and nothing opens; after unlock the
   * ring ends and MainActivity opens with alarmMeasured.
   */
  @Test fun measuredOnALockedScreenStopsOnlyAfterUnlock() {
    ringing()
    val km = shadowOf(app.getSystemService(KeyguardManager::class.java))
    km.setKeyguardLocked(true)
    ActivityScenario.launch<AlarmActivity>(Intent(app, AlarmActivity::class.java))
    compose.onNodeWithText(Tx.t(prefs.lang, "remTitle")).assertExists()
    shadowOf(app).clearNextStartedActivities()
    compose.onNodeWithTag("btnMeasured").performClick()
    assertTrue(prefs.actFired > 0L)
    assertNull(shadowOf(app).peekNextStartedActivity())
    km.setKeyguardLocked(false)
    until { prefs.actFired == 0L }
    assertTrue(shadowOf(app).nextStartedActivity.getBooleanExtra("alarmMeasured", false))
  }

  /**
   * Slot 2 is off, so the boot broadcast replans only slot 0, seen through the slot extra.
   */
  @Test fun bootReplansTheSlotsThatAreOn() {
    prefs.setRem(0, true, 8 * 60)
    prefs.setRem(2, false, 20 * 60)
    app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
    until { alarms("FIRE").isNotEmpty() }
    assertEquals(listOf(0), alarms("FIRE").map { shadowOf(it.operation).savedIntent.getIntExtra("slot", -1) })
  }

  /**
   * Keys are written to the old private file; reading them through Prefs copies only the two alarm
   * keys plus a marker key into device-protected storage, leaving "name" behind.
   */
  @Test fun alarmKeysMoveToDeviceProtectedStorageOnce() {
    app.getSharedPreferences("chibipulse", Context.MODE_PRIVATE).edit()
        .putBoolean("rem_on_0", true).putInt("rem_min_0", 450).putString("name", "Ann").commit()
    assertTrue(Prefs(app).remOn(0))
    assertEquals(450, Prefs(app).remMinutes(0))
    val de = app.createDeviceProtectedStorageContext().getSharedPreferences(Prefs.DE_FILE, Context.MODE_PRIVATE)
    assertEquals(setOf("rem_on_0", "rem_min_0", "migrated_018"), de.all.keys)
  }
}
