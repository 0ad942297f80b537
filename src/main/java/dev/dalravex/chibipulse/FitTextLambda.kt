package dev.dalravex.chibipulse

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

// Forwards the captured arguments together with the composer.
class FitTextLambda(
    val text: String,
    val size: Float,
    val modifier: Modifier,
    val maxSize: Float,
    val fontWeight: FontWeight,
    val color: Long,
    val textAlign: TextAlign?,
    val maxLines: Int,
    val fontSizeState: MutableFloatState,
    val onClick: () -> Unit,
    val changed: Int,
    val default: Int
) : Function2<Composer, Int, Unit> {
    /**
     * Argument order must match fitTextContent exactly. The captured changed and default values
     * come before the composer, and the incoming Int is passed last.
     */
    override fun invoke(p1: Composer, p2: Int) = fitTextContent(
        text,
        size,
        modifier,
        maxSize,
        fontWeight,
        color,
        textAlign,
        maxLines,
        fontSizeState,
        onClick,
        changed,
        default,
        p1,
        p2
    )
}
