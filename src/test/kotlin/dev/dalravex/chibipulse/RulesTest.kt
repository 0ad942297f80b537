/*
 * Runs on the plain JVM without a Robolectric runner, checking fixed inputs against expected
 * outputs for alarm planning, alarm timing, keypad entry, validation and levels, text fitting and
 * layout, report periods and file wiping.
 */
package dev.dalravex.chibipulse

import java.io.File
import java.nio.file.Files
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The pure rules that the jobs rest on. */
class RulesTest {
  @Test fun alarmPlanSlotsAndOfferedSettings() {
    assertEquals(listOf(0), AlarmPlan.slots(1))
    assertEquals(listOf(0, 2), AlarmPlan.slots(2))
    assertEquals(listOf(0, 1, 2), AlarmPlan.slots(3))
    // A count outside 1..3, as with 7, gives slots 0 and 2; count 0 is normalized to 2.
    assertEquals(listOf(0, 2), AlarmPlan.slots(7))
    assertEquals(2, AlarmPlan.normCount(0))
    assertEquals(120, AlarmPlan.normLimit(120))
    // A limit of 45 is raised to 60, while 120 is kept.
    assertEquals(60, AlarmPlan.normLimit(45))
    assertEquals(listOf("morning", "daytime", "evening"), (0..2).map(AlarmPlan::labelKey))
  }

  @Test fun alarmPlanBlocksAndPermissions() {
    // With no slot on there is no block; blocked notifications are reported before missing
    // exact-alarm permission.
    assertNull(AlarmPlan.blockReason(anyOn = false, notificationsOk = false, canExact = false))
    assertEquals(AlarmPlan.Block.NOTIF, AlarmPlan.blockReason(true, notificationsOk = false, canExact = false))
    assertEquals(AlarmPlan.Block.EXACT, AlarmPlan.blockReason(true, notificationsOk = true, canExact = false))
    assertNull(AlarmPlan.blockReason(true, notificationsOk = true, canExact = true))
    // The explanation shows only on API 33, before it was explained, and while a reminder is on.
    assertTrue(AlarmPlan.showNotifExplain(isApi33 = true, explained = false, granted = false, anyReminderOn = true))
    assertFalse(AlarmPlan.showNotifExplain(isApi33 = true, explained = true, granted = false, anyReminderOn = true))
    assertFalse(AlarmPlan.showNotifExplain(isApi33 = true, explained = false, granted = false, anyReminderOn = false))
    assertFalse(AlarmPlan.showNotifExplain(isApi33 = false, explained = false, granted = false, anyReminderOn = true))
    // A locked screen asks for unlock first; unlocked, the ring stops and the app opens.
    assertEquals(AlarmPlan.MeasuredStep.ASK_UNLOCK, AlarmPlan.onMeasured(true))
    assertEquals(AlarmPlan.MeasuredStep.STOP_AND_OPEN, AlarmPlan.onMeasured(false))
  }

  @Test fun alarmTimes() {
    // A fixed local moment at 07:00:00.000.
    val c = Calendar.getInstance().apply { set(2026, 0, 10, 7, 0, 0); set(Calendar.MILLISECOND, 0) }
    val seven = c.timeInMillis
    // A slot time equal to now rolls to the next day (+86400000 ms), while 08:00 is one hour
    // ahead.
    assertEquals(seven + 86_400_000L, nextAt(seven, 7 * 60))
    assertEquals(seven + 3_600_000L, nextAt(seven, 8 * 60))
    // A repeat is needed with no reading or a reading 1 ms before the ring; a reading at the ring
    // time ends it.
    assertTrue(needsRepeat(seven, null))
    assertTrue(needsRepeat(seven, seven - 1))
    assertFalse(needsRepeat(seven, seven))
    // A repeat due 10 minutes ago resumes 5 s from now; one due 2 hours ago, or none (0), is not
    // restored.
    assertEquals(seven + 5000, restoreRepeatAt(seven, seven - 600_000L))
    assertNull(restoreRepeatAt(seven, seven - 7_200_000L))
    assertNull(restoreRepeatAt(seven, 0L))
  }

  @Test fun keypadFillsFieldsAndMovesOn() {
    var st = EntryState()
    for (k in "0120") st = press(st, k)
    assertEquals(EntryState(listOf("120", "", ""), 1), st)
    for (k in "80") st = press(st, k)
    assertEquals(EntryState(listOf("120", "80", ""), 2), st)
    // Two backspaces from the empty third field clear "80" and move back to the second field.
    st = press(press(st, '⌫'), '⌫')
    assertEquals(EntryState(listOf("120", "", ""), 1), st)
    // The trailing 555 leaves the values at 120, 80 and 70.
    for (k in "8070555") st = press(st, k)
    assertEquals(listOf("120", "80", "70"), st.vals)
  }

  @Test fun validationAndLevels() {
    // Errors come in field order: a blank systolic, a diastolic of 20 and a pulse of 300.
    assertEquals(listOf(InputError.EMPTY_SYS, InputError.DIA_RANGE, InputError.PULSE_RANGE), validate(" ", "20", "300"))
    // Equal systolic and diastolic are refused.
    assertEquals(listOf(InputError.SYS_NOT_ABOVE_DIA), validate("90", "90", "60"))
    val t = Thresholds()
    assertEquals("lvl_GREEN", t.labelKey(120, 80, 70))
    assertEquals("lvl_RED", t.labelKey(145, 50, 70))
    assertEquals("lvl_YELLOW_HIGH", t.labelKey(135, 55, 70))
    assertEquals("lvl_YELLOW_LOW", t.labelKey(85, 70, 70))
    assertEquals("lvl_YELLOW_PULSE", t.labelKey(120, 80, 110))
    // A yellow systolic level of 150 makes the otherwise default set invalid.
    assertFalse(Thresholds(sysYellow = 150).isValid)
  }

  @Test fun fittingAndLayout() {
    // Offsets mark line ends: 8 falls inside "pressure", 6 at its start, and 5 right after the
    // hyphen of "left-right".
    assertTrue(breaksMidWord("Blood pressure", listOf(8, 14)))
    assertFalse(breaksMidWord("Blood pressure", listOf(6, 14)))
    assertFalse(breaksMidWord("left-right", listOf(5, 10)))
    assertEquals(60f, EntryLayout.keyHeightDp(240f))
    assertEquals(48f, EntryLayout.keyHeightDp(100f))
    // Zero gives no beats and the static splash length.
    assertEquals(0, HeartAnim.beatsFor(2, 0f))
    assertEquals(HeartAnim.SPLASH_STATIC_MS, HeartAnim.splashMs(0f))
  }

  /**
   * A one-day period starts at today's midnight; seven days start at the midnight six days
   * earlier.
   */
  @Test fun periodStartsAtMidnightCountingToday() {
    val c = Calendar.getInstance().apply { set(2026, 0, 10, 15, 30, 0) }
    val midnight = Calendar.getInstance().apply { set(2026, 0, 10, 0, 0, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
    assertEquals(midnight, periodStart(c.timeInMillis, 1))
    assertEquals(midnight - 6 * 86_400_000L, periodStart(c.timeInMillis, 7))
  }

  @Test fun wipeRemovesCachesPdfsAndOldReports() {
    val root = Files.createTempDirectory("wipe").toFile()
    val cache = File(root, "cache").apply { File(this, "reports").mkdirs(); File(this, "a.tmp").writeText("x") }
    val files = File(root, "files").apply { File(this, "sub").mkdirs(); File(this, "sub/r.PDF").writeText("x"); File(this, "keep.txt").writeText("x") }
    // Empties the cache, deletes PDFs in subfolders of files whatever the case of the extension,
    // and keeps other files and folders.
    Wipe.files(cache, files, null)
    assertTrue(cache.exists() && cache.list()!!.isEmpty())
    assertEquals(listOf("keep.txt", "sub"), files.list()!!.sorted())
    assertFalse(File(files, "sub/r.PDF").exists())
    val old = File(root, "old.pdf").apply { writeText("x"); setLastModified(1_000L) }
    val fresh = File(root, "new.pdf").apply { writeText("x") }
    // A PDF last modified at 1000 ms is removed, while a new one stays.
    Wipe.oldReports(root, System.currentTimeMillis())
    assertFalse(old.exists())
    assertTrue(fresh.exists())
    root.deleteRecursively()
  }
}
