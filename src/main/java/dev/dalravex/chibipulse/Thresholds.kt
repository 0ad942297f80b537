package dev.dalravex.chibipulse

/**
 * Level classification thresholds.
 * RED    when SYS >= sysRed or DIA >= diaRed
 * GREEN  when sysLow <= SYS < sysYellow, diaLow <= DIA < diaYellow and pulseLow <= P <= pulseHigh
 * YELLOW otherwise
 */
data class Thresholds(
    val sysYellow: Int = 130,
    val sysRed: Int = 140,
    val diaYellow: Int = 85,
    val diaRed: Int = 90,
    val sysLow: Int = 90,
    val diaLow: Int = 60,
    val pulseLow: Int = 50,
    val pulseHigh: Int = 100,
) {

    /**
     * The strict ordering keeps every band non-empty.
     */
    val isValid: Boolean
        get() = sysLow < sysYellow && sysYellow < sysRed &&
            diaLow < diaYellow && diaYellow < diaRed &&
            pulseLow < pulseHigh &&
            listOf(sysLow, sysRed).all { it in Ranges.SYS } &&
            listOf(diaLow, diaRed).all { it in Ranges.DIA } &&
            listOf(pulseLow, pulseHigh).all { it in Ranges.PULSE }

    fun level(sys: Int, dia: Int, pulse: Int): Level = when {
        // Checked first, so one value at its RED bound wins over the others, e.g. SYS 145 and DIA
        // 50 is RED.
        sys >= sysRed || dia >= diaRed -> Level.RED
        sys < sysYellow && dia < diaYellow &&
            sys >= sysLow && dia >= diaLow &&
            pulse >= pulseLow && pulse <= pulseHigh -> Level.GREEN
        else -> Level.YELLOW
    }

    /**
     * Returns an i18n KEY for the classification, NOT a language-specific string.
     * YELLOW is split into high values, low values and an out-of-range pulse.
     */
    fun labelKey(sys: Int, dia: Int, pulse: Int): String = when (level(sys, dia, pulse)) {
        Level.GREEN -> "lvl_GREEN"
        Level.RED -> "lvl_RED"
        // A high value outranks a low one: with defaults, SYS 135 and DIA 55 give lvl_YELLOW_HIGH.
        Level.YELLOW -> if (sys < sysYellow && dia < diaYellow) {
            // Sys and dia passed every GREEN test here, so only the pulse failed; a low value
            // outranks a bad pulse.
            if (sys >= sysLow && dia >= diaLow) "lvl_YELLOW_PULSE" else "lvl_YELLOW_LOW"
        } else "lvl_YELLOW_HIGH"
    }
}
