/*
 * Drives MainActivity under Robolectric through a Compose rule, finding nodes by their Russian
 * strings from Tx. pastSplash moves the Compose clock past the splash, consent passes first run,
 * keys taps digit keys, and insert writes readings straight through the DAO. Results that arrive
 * through Room flows or IO work are awaited with shows or until; inDialog tells a dialog's button
 * from list buttons with the same text.
 */
package dev.dalravex.chibipulse

import android.app.AlarmManager
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

/** The app's screens, driven through MainActivity as a user taps them (language: the default, Russian). */
@RunWith(RobolectricTestRunner::class)
class UiTest {
  @get:Rule val rule = createAndroidComposeRule<MainActivity>()
  private val app: Application = ApplicationProvider.getApplicationContext()
  /**
   * A getter, so each use calls AppDb.get again and picks up a fresh database after resetProcess.
   */
  private val dao get() = AppDb.get(app).measurements()

  @After fun tearDown() = resetProcess()

  private fun t(k: String) = Tx.t("ru", k)

  private fun tap(text: String) {
    // Scrolls first because the target may lie outside a scrolling screen; waitForIdle lets
    // recomposition finish.
    rule.onNodeWithText(text).performScrollTo().performClick()
    rule.waitForIdle()
  }

  private fun until(what: () -> Boolean) = rule.waitUntil(5_000) { what() }

  /** Waits for what Room's flows and the view model's IO work bring to the screen. */
  private fun shows(text: String) = until { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

  /**
   * Advances the virtual Compose clock, with a 500 ms margin past the splash.
   */
  private fun pastSplash() = rule.mainClock.advanceTimeBy(HeartAnim.SPLASH_MS + 500)

  private fun consent() {
    pastSplash()
    tap(t("consent"))
    tap(t("start"))
  }

  /**
   * Each character is typed by clicking the node whose text is that digit.
   */
  private fun keys(s: String) = s.forEach { rule.onNodeWithText(it.toString()).performClick() }

  private fun insert(sys: Int, dia: Int, at: Long = System.currentTimeMillis()) =
      runBlocking { dao.insert(Measurement(systolic = sys, diastolic = dia, pulse = 70, takenAt = at)) }

  private fun inDialog(text: String) = rule.onNode(hasText(text) and hasAnyAncestor(isDialog()))

  /**
   * The start button stays disabled and the home screen absent until consent is ticked.
   */
  @Test fun firstRunBlocksUntilConsent() {
    pastSplash()
    rule.onNodeWithText(t("start")).performScrollTo().assertIsNotEnabled()
    rule.onNodeWithText(t("record")).assertDoesNotExist()
    tap(t("consent"))
    rule.onNodeWithText(t("start")).assertIsEnabled().performClick()
    rule.onNodeWithText(t("record")).assertExists()
    assertTrue(Prefs(app).consented)
  }

  @Test fun recordedReadingShowsOnHomeWithItsLevel() {
    consent()
    tap(t("record"))
    // As in the keypad rules test, "1208070" fills 120, 80 and 70.
    keys("1208070")
    tap(t("save"))
    tap(t("back"))
    // The line uses three spaces before the pulse and appears only once the Room flow delivers it.
    shows("120/80   ${t("pulse")} 70")
    rule.onNodeWithText(t("lvl_GREEN")).assertExists()
  }

  @Test fun invalidEntryShowsItsErrorsAndSavesNothing() {
    consent()
    tap(t("record"))
    keys("9")
    tap(t("save"))
    // A lone "9" fails the systolic range and leaves the other two fields empty; a null lastTime
    // shows nothing was saved.
    for (e in listOf("err_SYS_RANGE", "err_EMPTY_DIA", "err_EMPTY_PULSE")) rule.onNodeWithText(t(e)).assertExists()
    assertNull(runBlocking { dao.lastTime() })
  }

  @Test fun recordExtraOpensEntryOncePerRequest() {
    consent()
    val intent = Intent().putExtra("record", true)
    // Hands the intent to the running activity as a new intent on the UI thread, as a second
    // launch would.
    rule.runOnUiThread { ReflectionHelpers.callInstanceMethod<Unit>(rule.activity, "onNewIntent", from(Intent::class.java, intent)) }
    rule.onNodeWithText(t("save")).assertExists()
    tap(t("cancel"))
    rule.onNodeWithText(t("record")).assertExists()
  }

  @Test fun largestTextShrinksInsteadOfBreakingAWord() {
    consent()
    tap(t("settings"))
    // Twenty presses push the text size up; the "English" label must then lay out on one line,
    // shrinking rather than wrapping.
    repeat(20) { rule.onNodeWithText("A+").performClick() }
    val layouts = mutableListOf<TextLayoutResult>()
    rule.onNodeWithText("English", useUnmergedTree = true).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
    assertEquals(1, layouts.single().lineCount)
  }

  @Test fun historyDeletesOneReadingAfterConfirmation() {
    insert(120, 80); insert(150, 95)
    consent()
    tap(t("history"))
    // Clicks the first list delete button, then the confirm button inside the dialog.
    rule.onAllNodesWithText(t("delete"))[0].performClick()
    inDialog(t("delete")).performClick()
    // since(0) covers every reading inserted here, so one remaining row means exactly one was
    // deleted.
    until { runBlocking { dao.since(0) }.size == 1 }
  }

  @Test fun reportSharesAPdfOfThePeriod() {
    // The second reading is 10 days old, outside the 7-day period.
    insert(120, 80); insert(150, 95, System.currentTimeMillis() - 10 * 86_400_000L)
    consent()
    tap(t("report"))
    tap("7 ${t("days")}")
    tap(t("makePdf"))
    until { shadowOf(app).peekNextStartedActivity() != null }
    // The started activity is a chooser whose EXTRA_INTENT holds the send intent carrying the
    // PDF's URI.
    val send = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
    assertEquals("application/pdf", send.type)
    // The shared file lives in the cache reports folder and its name ends with the period suffix
    // _7d.
    val file = File(File(app.cacheDir, "reports"), uri.lastPathSegment!!)
    assertTrue(file.name.endsWith("_7d.pdf"))
    Loader.loadPDF(file).use { assertEquals(1, it.numberOfPages) }
  }

  @Test fun turningASlotOnPlansItsAlarm() {
    consent()
    tap(t("reminders"))
    rule.onNodeWithTag("switch0").performClick()
    val am = shadowOf(app.getSystemService(AlarmManager::class.java))
    until { am.scheduledAlarms.isNotEmpty() }
    // Switching slot 0 on plans a single alarm at its default minutes.
    assertEquals(nextAt(System.currentTimeMillis(), AlarmPlan.defaultMinutes(0)), am.scheduledAlarms.single().triggerAtTime)
  }

  @Test fun invalidThresholdsAreRefusedAndValidOnesChangeTheLevel() {
    insert(120, 80)
    consent()
    tap(t("settings"))
    // A red systolic level of 115 is refused, so the stored thresholds stay at the defaults.
    rule.onNodeWithTag("thr_sysRed").performScrollTo().performTextReplacement("115")
    rule.onNodeWithText(t("thrBad")).assertExists()
    assertEquals(Thresholds(), Prefs(app).thresholds)
    // Lowering yellow to 110 makes the pair valid, and the 120/80 reading then shows as red.
    rule.onNodeWithTag("thr_sysYellow").performScrollTo().performTextReplacement("110")
    rule.onNodeWithText(t("thrBad")).assertDoesNotExist()
    // On settings the back label carries a leading "‹ ".
    tap("‹ " + t("back"))
    shows(t("lvl_RED"))
  }

  @Test fun deleteAllEmptiesTheAppAndReturnsToFirstRun() {
    insert(120, 80)
    // A stale report in the cache must be gone after delete all.
    val report = File(app.cacheDir, "reports/old.pdf").apply { parentFile!!.mkdirs(); writeText("%PDF") }
    consent()
    tap(t("settings"))
    tap(t("deleteAll"))
    inDialog(t("delete")).performClick()
    // The start button showing again means the app is back at first run.
    shows(t("start"))
    assertNull(runBlocking { dao.lastTime() })
    assertFalse(Prefs(app).consented)
    assertFalse(report.exists())
  }
}
