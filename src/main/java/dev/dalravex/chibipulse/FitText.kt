package dev.dalravex.chibipulse

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val NoClick: () -> Unit = {}

/** [base] sp whose font scale is capped at [cap]: larger system or app scales stop growing it. */
@Composable
fun capped(base: Float, cap: Float): TextUnit {
  val fs = LocalDensity.current.fontScale
  return (base * minOf(fs, cap) / fs).sp
}

/** Text that shrinks until it fits [lines] lines without a line break inside a word. */
@Composable
fun FitText(
    text: String, size: TextUnit, modifier: Modifier = Modifier, color: Color = Color.Unspecified,
    fontWeight: FontWeight = FontWeight.Normal, textAlign: TextAlign? = null, lines: Int = Int.MAX_VALUE,
    onClick: () -> Unit = NoClick,
) {
  val c = if (color == Color.Unspecified) LocalContentColor.current else color
  val state = remember(text, size) { mutableFloatStateOf(size.value) }
  FitTextLambda(text, size.value, modifier, size.value, fontWeight, c.toArgb().toLong() and 0xFFFFFFFFL,
      textAlign, lines, state, onClick, 0, 0).invoke(currentComposer, 0)
}

@Composable
fun FitText(
    text: String, size: Float, modifier: Modifier = Modifier, color: Color = Color.Unspecified,
    fontWeight: FontWeight = FontWeight.Normal, textAlign: TextAlign? = null, lines: Int = Int.MAX_VALUE,
) = FitText(text, size.sp, modifier, color, fontWeight, textAlign, lines)

/** Body of FitTextLambda: the fitted text, its size kept in [fontSizeState]. */
fun fitTextContent(
    text: String, size: Float, modifier: Modifier, maxSize: Float, fontWeight: FontWeight, color: Long,
    textAlign: TextAlign?, maxLines: Int, fontSizeState: MutableFloatState, onClick: () -> Unit,
    changed: Int, default: Int, composer: Composer, changed1: Int,
) {
  val body: @Composable () -> Unit = {
    Text(
        text, if (onClick === NoClick) modifier else modifier.clickable(onClick = onClick),
        color = Color(color), fontSize = fontSizeState.floatValue.coerceAtMost(maxSize).sp,
        fontWeight = fontWeight, textAlign = textAlign, maxLines = maxLines,
        onTextLayout = { r ->
          val ends = (0 until r.lineCount).map { r.getLineEnd(it) }
          // Shrinks by a tenth per layout, down to a quarter of the largest size.
          if ((r.hasVisualOverflow || breaksMidWord(text, ends)) && fontSizeState.floatValue > maxSize / 4)
            fontSizeState.floatValue *= 0.9f
        },
    )
  }
  @Suppress("UNCHECKED_CAST")
  (body as (Composer, Int) -> Unit)(composer, changed1)
}

/** A labelled button in [color]; a [value] is shown after the label. */
@Composable
fun LabelButton(text: String, modifier: Modifier, color: Long, enabled: Boolean = true, value: Float? = null, onClick: () -> Unit) =
    LabelButtonLambda(text, modifier, color, enabled, value, onClick, 0, 0).invoke(currentComposer, 0)

/** Body of LabelButtonLambda. */
fun labelButtonContent(
    text: String, modifier: Modifier, color: Long, enabled: Boolean, value: Float?, onClick: () -> Unit,
    changed: Int, default: Int, composer: Composer, changed1: Int,
) {
  val body: @Composable () -> Unit = {
    Button(onClick, modifier, enabled, colors = ButtonDefaults.buttonColors(containerColor = Color(color), contentColor = Color.White),
        contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp)) {
      FitText(if (value == null) text else "$text  ${"%.1f".format(value)}", capped(20f, 1.6f), lines = 2, textAlign = TextAlign.Center)
    }
  }
  @Suppress("UNCHECKED_CAST")
  (body as (Composer, Int) -> Unit)(composer, changed1)
}

/** The disclaimer of [lang], stressed from its emergency part on. */
@Composable
fun DisclaimerText(lang: String, size: Float) {
  val all = Tx.DISCLAIMER.getValue(lang)
  val at = all.indexOf(Tx.DISCLAIMER_MARK.getValue(lang))
  Text(buildAnnotatedString {
    append(all.substring(0, at))
    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(all.substring(at)) }
  }, fontSize = size.sp)
}

/** Material type scale without fixed line heights and letter spacing, so text grows naturally with the font scale. */
fun naturalTypography(): Typography {
  val t = Typography()
  fun n(s: TextStyle) = s.copy(lineHeight = TextUnit.Unspecified, letterSpacing = TextUnit.Unspecified)
  return Typography(
      n(t.displayLarge), n(t.displayMedium), n(t.displaySmall), n(t.headlineLarge), n(t.headlineMedium),
      n(t.headlineSmall), n(t.titleLarge), n(t.titleMedium), n(t.titleSmall), n(t.bodyLarge), n(t.bodyMedium),
      n(t.bodySmall), n(t.labelLarge), n(t.labelMedium), n(t.labelSmall),
  )
}
