package dev.dalravex.chibipulse

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Not a test: `mvn -Prun test` starts the app in its host, Robolectric, as Android would launch it,
 * waits out the splash, prints the texts on the screen and writes target/run/app.png.
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
  @get:Rule val rule = createAndroidComposeRule<MainActivity>()

  private fun texts(n: SemanticsNode): List<String> =
      n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap(::texts)

  @Test fun run() {
    rule.mainClock.advanceTimeBy(HeartAnim.SPLASH_MS + 500)
    rule.waitForIdle()
    println("=== screen texts ===")
    texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach(::println)
    val out = File(System.getProperty("app.outDir", "target"), "run/app.png")
    out.parentFile.mkdirs()
    out.outputStream().use { rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("=== screenshot: ${out.absolutePath} ===")
  }
}
