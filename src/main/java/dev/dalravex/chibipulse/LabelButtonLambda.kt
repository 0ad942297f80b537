package dev.dalravex.chibipulse

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

// Forwards the captured arguments together with the composer.
class LabelButtonLambda(
    val text: String,
    val modifier: Modifier,
    val color: Long,
    val enabled: Boolean,
    val value: Float?,
    val onClick: () -> Unit,
    val changed: Int,
    val default: Int
) : Function2<Composer, Int, Unit> {
    /**
     * Order must match labelButtonContent. Value may be null and is passed on unchanged.
     */
    override fun invoke(p1: Composer, p2: Int) = labelButtonContent(
        text,
        modifier,
        color,
        enabled,
        value,
        onClick,
        changed,
        default,
        p1,
        p2
    )
}
