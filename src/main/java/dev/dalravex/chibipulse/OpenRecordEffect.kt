/*
 * Handles a one-shot openRecord request by switching scr to Scr.ENTRY.
 */
package dev.dalravex.chibipulse

import androidx.compose.runtime.MutableState

internal suspend fun openRecordEffect(
    openRecord: MutableState<Boolean>,
    scr: MutableState<Scr>
) {
    if (openRecord.value) {
        scr.value = Scr.ENTRY
        // Reset so later runs leave scr unchanged.
        openRecord.value = false
    }
}
