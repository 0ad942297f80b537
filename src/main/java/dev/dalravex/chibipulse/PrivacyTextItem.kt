/*
 * Holds column content that passes vm.t("privacyText") and size 21 to FitText on every invocation.
 */
package dev.dalravex.chibipulse

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal class PrivacyTextItem(internal val vm: Vm) {
    val content: @Composable ColumnScope.() -> Unit = {
        FitText(vm.t("privacyText"), 21.0f)
    }
}
