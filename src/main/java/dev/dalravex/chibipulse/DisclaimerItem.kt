/*
 * Holds column content that passes vm.lang and size 21 to DisclaimerText, reading vm.lang on every
 * invocation.
 */
package dev.dalravex.chibipulse

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal class DisclaimerItem(internal val vm: Vm) {
    val content: @Composable ColumnScope.() -> Unit = {
        DisclaimerText(vm.lang, 21.0f)
    }
}
